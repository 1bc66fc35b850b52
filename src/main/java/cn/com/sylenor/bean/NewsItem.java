/*
 * News list entry whose AppId defaults to 1. getAuth maps a null author to "", which
 * NewsScKxAdapter relies on. getNewsId parses NewsId with Integer.parseInt, so a null or
 * non-numeric id throws NumberFormatException.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class NewsItem implements Serializable {
	public String NewsId;
	public String Auth;
	public int AppId = 1;
	public String Title;
	public String Content;
	public String Time;
	public String Category;
	public int RssFlag;
	public boolean IsTop;

	public NewsItem() {

	}

	public String getAuth() {
		return this.Auth == null ? "" : this.Auth;
	}

	public int getNewsId() {
		return Integer.parseInt(this.NewsId);
	}

	public String getContent() {
		return this.Content;
	}

}
