/*
 * Update-check result extending OperateResult that carries one SoftVersion in a public field.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

/**
 * 软件版本检查更新实体类
 */
public class Update extends OperateResult implements Serializable{

	public SoftVersion NewSoftVersion;

}
