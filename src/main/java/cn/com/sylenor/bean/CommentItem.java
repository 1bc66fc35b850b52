package cn.com.sylenor.bean;

import java.io.Serializable;

/**
 * Adds good and bad counts to the shared operation status fields.
 */
public class CommentItem extends OperateResult implements Serializable {
	public int NewsGoodNum;
	public int NewsBadNum;
}
