/*
 * Chart response that inherits the OperateResult status fields and adds the point list, head and
 * bottom entries, preview products, summary info and HTML.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class ChartsResult extends OperateResult implements Serializable {
	public List<ChartsItem> List;// 列表
	public List<HeadInfo> HeadInfo;// 头部告示
	public List<BottomInfo> BottomInfo;// 底部广告
	public List<ProductItem> ProductList;// 预览栏目
	public ChartsBaseInfo BaseInfo;// 走势图基本信息
	public String Html;// 底部html
}
