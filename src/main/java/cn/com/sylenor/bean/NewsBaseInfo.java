/*
 * Serializable name, value and offset-value strings, the same shape as BaseItem but without
 * RssFlag.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class NewsBaseInfo implements Serializable {
	public String Name;
	public String Value;
	public String OffsetValue;

}
