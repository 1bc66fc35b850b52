/*
 * Serializable wrapper around a product list, initialised to an empty ArrayList.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductItems implements Serializable{  
	public List<ProductItem>  plist=new ArrayList<ProductItem>();
}
