package cn.com.sylenor.bean;

import java.io.Serializable;

public class NewsItem implements Serializable {
	public String NewsId;
	public String Auth;
	/**
	 * Defaults to 1 when no value is assigned.
	 */
	public int AppId = 1;
	public String Title;
	public String Content;
	public String Time;
	public String Category;
	public int RssFlag;
	public boolean IsTop;

	public NewsItem() {

	}

	/**
	 * Never returns null, because a missing author becomes "".
	 */
	public String getAuth() {
		return this.Auth == null ? "" : this.Auth;
	}

	/**
	 * Integer.parseInt throws NumberFormatException when NewsId is null or not a number.
	 */
	public int getNewsId() {
		return Integer.parseInt(this.NewsId);
	}

	public String getContent() {
		return this.Content;
	}

}
