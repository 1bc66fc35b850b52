/*
 * Result carrying the good and bad counts alongside the status fields inherited from
 * OperateResult.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class CommentItem extends OperateResult implements Serializable {
	public int NewsGoodNum;
	public int NewsBadNum;
}
