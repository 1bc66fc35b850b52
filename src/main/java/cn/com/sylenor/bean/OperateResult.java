/*
 * Base for most responses, holding success and cache flags, a return time, a description, a return
 * value and a status code, all public and unchecked.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.Date;

public class OperateResult implements Serializable {
	public boolean IsSuccess;
	public boolean IsCache;
	public Date RetTime;
	public String Description;
	public String ReturnValue;
	public int StatusCode;
}
