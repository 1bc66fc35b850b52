/*
 * Holds the token pair and service number as public fields, with the account and password behind
 * accessors. Java serialization skips the transient pair, so a copy read back from a stream has a
 * null account and password until they are set again.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

/**
 * 登录用户信息. Account and password are set by the app, not the server, and are kept out of the
 * serialized copies (the product-order JSON, the splash cache); the password is stored only
 * encrypted, by AppContext.saveLoginInfo.
 */
public class BaseInfo implements Serializable {
	public String TokenKey;
	public String TokenSecret;
	public String ServiceTel;
	private transient String Account;
	private transient String Pwd;

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		this.Account = account;
	}

	public String getPwd() {
		return Pwd;
	}

	public void setPwd(String pwd) {
		this.Pwd = pwd;
	}
}
