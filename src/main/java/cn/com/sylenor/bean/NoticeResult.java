/*
 * Notice response holding a count and a list of NewsItem entries alongside the status fields.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeResult extends OperateResult implements Serializable {
	public int Newsnum;
	public List<NewsItem> Newscontent;
}
