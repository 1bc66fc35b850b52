package cn.com.sylenor.bean;

/**
 * Holds the token, secret, expiry and user ID. The setters store values as given, with no checks.
 */
public class AccessInfo {
	private String accessSecret;
	private String accessToken;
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

	public void setAccessSecret(String paramString) {
		this.accessSecret = paramString;
	}

	public void setAccessToken(String paramString) {
		this.accessToken = paramString;
	}

	public void setExpiresIn(long paramLong) {
		this.expiresIn = paramLong;
	}

	public void setUserID(String paramString) {
		this.userID = paramString;
	}
}
