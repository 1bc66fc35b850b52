/*
 * News response holding a day string, paging, a list, one detail, the category name and a table of
 * string rows, beside the OperateResult fields.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class NewsResult extends OperateResult implements Serializable {
	public String date_day;
	public Page Page;
	public List<NewsItem> List;
	public NewsDetail Detail;
	public String CategoryName;
	public List<List<String>> ZhiShuList;
}
