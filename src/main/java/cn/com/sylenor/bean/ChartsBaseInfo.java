/*
 * Serializable chart summary whose fields are all kept as strings, with Title as the chart name;
 * ChartsResult holds one.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class ChartsBaseInfo implements Serializable {
	public String New;
	public String Change;
	public String Low;
	public String High;
	public String Date;
	public String Curdate;
	public String Title;// 走势图名称
}
