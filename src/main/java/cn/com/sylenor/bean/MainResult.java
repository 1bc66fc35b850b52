/*
 * Main-screen response with paging info, a news list, a hot news list, base data and pictures, on
 * top of the OperateResult status fields.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class MainResult extends OperateResult implements Serializable {
	public Page Page;
	public List<NewsItem> List;
	public List<BaseItem> BaseData;
	public List<NewsItem> HotList;
	public List<PicItem> PicList;
}
