package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeResult extends OperateResult implements Serializable {
	/**
	 * A separate count field. Nothing here ties it to the size of Newscontent.
	 */
	public int Newsnum;
	public List<NewsItem> Newscontent;
}
