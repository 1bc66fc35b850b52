/*
 * Member response extending OperateResult; every field except ProductList is a string, including
 * the subscription and mark values, so any numeric meaning is left to callers.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class MemberInfo extends OperateResult implements Serializable {
	public String FXRss;
	public String SQRss;
	public String mark;
	public String visitorMark;
	public String commonMemberMark;
	public String vipMemberMark;
	public String commonMemberProduct;
	public String vipMemberProduct;
	public List<ProductItem> ProductList;// 底部预览栏目
}
