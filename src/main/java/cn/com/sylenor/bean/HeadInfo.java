/*
 * Serializable record of a name plus an index id and index name, which ChartsResult lists as head
 * entries.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class HeadInfo implements Serializable {
	public String Name;
	public String IndexId;
	public String IndexName;
}
