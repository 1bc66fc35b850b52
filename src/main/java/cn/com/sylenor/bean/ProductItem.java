/*
 * Serializable product record whose data field holds a table as rows of strings.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class ProductItem implements Serializable {

	public String ProdId;

	public String ProdName;

	public String ProdType;
	
	public int RssFlag;

	public List<List<String>> data;
	
	
}
