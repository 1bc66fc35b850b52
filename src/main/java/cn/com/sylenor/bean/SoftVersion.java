/*
 * Version record extending OperateResult that keeps a name, a numeric code, a download URL and an
 * update log in private fields.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

/**
 * 软件版本实体类
 */
public class SoftVersion extends OperateResult implements Serializable  {

	private String NewSoftVersionName;

	private int NewSoftVersionId;

	private String NewSoftVersionDownUrl;
	
	/**
	 * Each accessor uses a different name from its field, so outside code reads this one through
	 * getUpdateLog and setUpdateLog, not under the field's own name.
	 */
	private String NewAndroidMark;
	
	public String getDownloadUrl() {
		return this.NewSoftVersionDownUrl;
	}

	public String getUpdateLog() {
		return this.NewAndroidMark;
	}

	public int getVersionCode() {
		return this.NewSoftVersionId;
	}

	public String getVersionName() {
		return this.NewSoftVersionName;
	}

	public void setDownloadUrl(final String downloadUrl) {
		this.NewSoftVersionDownUrl = downloadUrl;
	}

	public void setUpdateLog(final String updateLog) {
		this.NewAndroidMark = updateLog;
	}

	public void setVersionCode(final int versionCode) {
		NewSoftVersionId = versionCode;
	}

	public void setVersionName(final String versionName) {
		this.NewSoftVersionName = versionName;
	}
}
