/*
 * Result object extending OperateResult that carries current, previous and next day strings,
 * product lists, untitled price items, table info and header entries.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class ProductPrice extends OperateResult implements Serializable{
	public String date_day;
	public String pre_day;
	public String next_day;
	
	public List<ProductItem> ProductList;
	public List<ProductItem> List;
	public List<PriceItem> Notitlelist;
	public List<String> Tableinfo;
	public List<HeadInfo> Title;
}
