/*
 * Response that inherits the OperateResult fields and adds base name/value data, a table of string
 * rows with its header, preview products and a picture list.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class InformResult extends OperateResult implements Serializable {
	public List<BaseItem> BaseData;// 基本数据
	public List<List<String>> List;// 对应左侧栏
	public List<String> Tableinfo;// 表头信息
	public List<ProductItem> ProductList;// 底部预览栏目
	public List<PicItem> PicList;
}
