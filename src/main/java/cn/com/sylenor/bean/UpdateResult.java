/*
 * Result extending OperateResult that carries a SoftVersion together with a list of MenuItem
 * entries.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 软件版本及检查更新
 */
public class UpdateResult extends OperateResult implements Serializable  {
	public SoftVersion NewSoftVersion;
	public List<MenuItem> List;
}
