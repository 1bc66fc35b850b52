/*
 * Serializable price/date pair, kept as strings, forming one point of ChartsResult.List.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class ChartsItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Pricelist;// 价格
	public String Date;// 日期
}
