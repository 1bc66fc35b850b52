/*
 * Response for export and import tables that inherits the OperateResult status fields. For each
 * direction it holds a table of string rows with its header, a second "Dest" table, and a date and
 * totals kept as strings. It also holds a price/volume point list, MFList, preview products, a
 * NewsDetail and HTML. The fields come in _export/_import pairs, so code reading one side has a
 * matching field for the other.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

public class ImportResult extends OperateResult implements Serializable {
	/**
	 * Each inner list is one row of cells, all strings.
	 */
	public List<List<String>> Datalist_export;// 出口数据表格第一、三、五行
	public List<List<String>> Datalist_import;// 进口数据表格第一、三、五行
	public List<String> Tableinfo_export;// 出口表格标题数据
	public List<String> Tableinfo_import;// 进口表格标题数据
	/**
	 * Unlike Datalist_export, each Dest table is a single flat list of strings, not a list of
	 * rows.
	 */
	public List<String> DatalistDest_export;// 出口2数据表格第一、三、五行
	public List<String> DatalistDest_import;// 进口2数据表格第一、三、五行
	public List<String> TableinfoDest_export;// 出口2表格标题数据
	public List<String> TableinfoDest_import;// 进口2表格标题数据
	public String Date_export;// 出口数据表格时间
	public String Date_import;// 进口数据表格时间
	public String DataTotalPrice_export;// 出口数据总价格
	public String DataTotalPrice_import;// 进口数据总价格
	public String DataTotalQuantity_export;// 出口数据总数量
	public String DataTotalQuantity_import;// 进口数据总数量
	public String DataTotalPriceDest_export;// 出口2数据总价格
	public String DataTotalPriceDest_import;// 进口2数据总价格
	public String DataTotalQuantityDest_export;// 出口2数据总数量
	public String DataTotalQuantityDest_import;// 进口2数据总数量
	public List<ImportChartsItem> Chartlist;// 价量走势数据
	public List<ImportMfItem> MFList;// 进口3元计算
	public List<ProductItem> ProductList;// 底部预览栏目
	public NewsDetail Detail;// 新闻详细
	public String Html;
}
