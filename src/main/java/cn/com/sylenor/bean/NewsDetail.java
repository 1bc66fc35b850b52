/*
 * Full news record with its text, time, vote counts, related items and two flags that start at 0.
 * getAuth returns "" instead of null, so callers can call equals on the result without a null
 * check.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class NewsDetail implements Serializable {
	public String NewsId;
	public String Auth;
	public String Title;
	public String Content;
	public String Time;
	public int NewsGoodNum;
	public int NewsBadNum;
	public List<NewsItem> RelatedList;
	public int ZanFlag=0;
	public int CollectionFlag=0;
	public String getAuth() {
		return this.Auth == null ? "" : this.Auth;
	}
}
