package cn.com.sylenor.bean;

import java.io.Serializable;

public class ChartsItem implements Serializable {
	/**
	 * A fixed id keeps serialized forms compatible while the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;
	public String Pricelist;// 价格
	public String Date;// 日期
}
