/*
 * Result object extending OperateResult that carries a service phone number, two strings, a
 * picture list and several separately named product lists, all public and null until assigned.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class SplashRequest extends OperateResult implements Serializable{
	
	public String ServiceTel;
	public String SQRss;
	public String FXRss;
	public List<ProductItem> ProductList;

	public List<ProductItem> XHProductList;

	public List<ProductItem> HQProductList;

	public List<ProductItem> YJJProductList;

	public List<ProductItem> JCKProductList;
	
	public List<ProductItem> ZSTProductList;

	public List<PicItem> PicList;

	public List<ProductItem> LRProductList;

	public List<ProductItem> CXProductList;

	public List<ProductItem> KXProductList;
}
