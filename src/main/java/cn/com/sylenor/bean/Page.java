/*
 * Paging counts kept as plain ints: total records, current page and records per page.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class Page implements Serializable {
	private static final long serialVersionUID = 1L;
	public int Total;// 总数
	public int CurPage;// 当前页
	public int PerPage;// 每页记录数
}
