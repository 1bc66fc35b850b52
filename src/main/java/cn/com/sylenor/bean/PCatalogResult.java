/*
 * Catalog response holding the subscribed BaseItem list and all products grouped as ChildItem, the
 * shape PCataLogAdapter2 displays.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class PCatalogResult extends OperateResult implements Serializable {
	public List<BaseItem> productRss;// 收藏列表
	public List<ChildItem> productAll;// 全部产品
}
