/*
 * Serializable category with an id, a name, an RssFlag and its MenuItem list; LoginResult carries
 * a list of these.
 */
package cn.com.sylenor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 软件分类实体类
 * 
 */
public class CategoryItem implements Serializable {
	public String ClassId;
	public String ClassName;
	public int RssFlag;
	public List<MenuItem> MenuList;

	/**
	 * Widgets that display objects through toString therefore show ClassName, or null if it is
	 * unset.
	 */
	@Override
	public String toString() {
		return ClassName;
	}

}
