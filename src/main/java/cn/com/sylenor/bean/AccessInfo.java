/*
 * Holds an access token, its secret, an expiry value and a user id as a plain bean with getters
 * and setters and no checks.
 */
package cn.com.sylenor.bean;

public class AccessInfo {
	private String accessSecret;
	private String accessToken;
	/**
	 * Stored exactly as set; this class neither converts nor checks it.
	 */
	private long expiresIn;
	private String userID;

	public String getAccessSecret() {
		return accessSecret;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	public String getUserID() {
		return userID;
	}

	public void setAccessSecret(String accessSecret) {
		this.accessSecret = accessSecret;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresIn(long expiresIn) {
		this.expiresIn = expiresIn;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
}
