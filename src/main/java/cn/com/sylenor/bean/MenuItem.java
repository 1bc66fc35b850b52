package cn.com.sylenor.bean;

import cn.com.sylenor.common.StringUtils;

import java.io.Serializable;

public class MenuItem implements Serializable {
	public int RssFlag;
	public String AppId;
	public String AppLabel;
	public String AppImgPath;
	public int AppUpdatenum;

	/**
	 * AppId is a string, and StringUtils.toInt gives its int form.
	 */
	public int getAid() {
		return StringUtils.toInt(this.AppId);
	}

	/**
	 * Returns AppUpdatenum as text, so 7 becomes "7".
	 */
	public String getSNum() {
		return String.valueOf(this.AppUpdatenum);
	}
}
