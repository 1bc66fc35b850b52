/*
 * Serializable list entry with an id, a title, an RssFlag and a time string, collected in
 * ImportResult.MFList.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;

public class ImportMfItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String List_ID;
	public String List_Title;
	public int RssFlag;
	public String Time;
}
