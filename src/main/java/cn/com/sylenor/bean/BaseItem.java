/*
 * Serializable name/value record; PCataLogAdapter shows its Name in blue when RssFlag is 1.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class BaseItem implements Serializable {
	public String Name;
	public String Value;
	public String OffsetValue;
	public int RssFlag;
}
