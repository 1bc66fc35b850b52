/*
 * Startup response built on SplashRequest, adding base info, a new software version and the
 * category list.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 启动时返回实体类
 * 
 */
public class LoginResult extends SplashRequest implements Serializable {
	public BaseInfo BaseInfo;
	public SoftVersion NewSoftVersion;
	public List<CategoryItem> CategoryList;
}
