/*
 * Menu entry that stores its id as a string; getAid converts it through StringUtils.toInt, and
 * getSNum turns the update count into text, e.g. 3 becomes "3".
 */
package cn.com.sylenor.bean;

import cn.com.sylenor.common.StringUtils;

import java.io.Serializable;

public class MenuItem implements Serializable {
	public int RssFlag;
	public String AppId;
	public String AppLabel;
	public String AppImgPath;
	public int AppUpdatenum;

	public int getAid() {
		return StringUtils.toInt(this.AppId);
	}

	public String getSNum() {
		return String.valueOf(this.AppUpdatenum);
	}
}
