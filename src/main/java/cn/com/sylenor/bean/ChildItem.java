/*
 * Named group of BaseItem children; PCataLogAdapter2 shows Name on a button and childProduct in a
 * grid.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class ChildItem implements Serializable {
	public String Name;
	public List<BaseItem> childProduct;
}
