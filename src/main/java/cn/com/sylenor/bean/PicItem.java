/*
 * Serializable picture entry with image, link, title and id fields; getNewsId converts the string
 * NewsId through StringUtils.toInt.
 */
package cn.com.sylenor.bean;

import cn.com.sylenor.common.StringUtils;

import java.io.Serializable;

public class PicItem implements Serializable {
	
	public String PicImg;

	public String Url;
	
	public String Title;
	
	public String NewsId;
	
	public int AppId;
	
	public int getNewsId(){
		return StringUtils.toInt(NewsId);
	}
	
}
