/*
 * Serializable row of four string fields: title, price flag, description and price.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class PriceItem implements Serializable {
	
	public String Title;

	public String PriceFlag;

	public String Description;

	public String Price;
	
}
