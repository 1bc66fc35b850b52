/*
 * Mutable holder for request parameters with defaults preset, such as page 1 with 20 items per
 * page and language "1", so callers set only what differs.
 */
package cn.com.sylenor.bean;

public class ParmRequst {

	public int AppId = 0;
	public int action=1;

	public String Imsi;

	public String account;

	public String pwd;

	public String ClassId = "000000";

	public String CpId = "";

	public String Date = "";
	
	public String EndDate = "";
	
	public String T="list";

	public String EquipmentType = "2";
	
	public String IndexId = "";

	public String Language = "1";

	public int Page = 1;

	public int PerPage = 20;

	public String ProdId = "";
	
	public String NewsId;

	public String StartDate = "";
	
	public String TimeType = "dd";

	public int ZSType = 0;
	
	public String TokenKey;
	
	public String TokenSecret;
	
	/**
	 * Parses NewsId; a null or non-numeric value raises an exception that is caught here, giving
	 * 0.
	 */
	public int getNewsID() {
		int newsid = 0;
		try {
			newsid = Integer.parseInt(this.NewsId);
		} catch (Exception e) {
		}
		return newsid;
	}
	
	public boolean isRefresh=false;

}
