/*
 * Serializable id, name and URL record, which ChartsResult holds in a list as bottom entries.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class BottomInfo implements Serializable {
	public String BottomId;
	public String BottomName;
	public String BottomUrl;
}
