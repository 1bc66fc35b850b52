/*
 * Abstract base holding a cache key with a getter and setter, and an int id that has a getter but
 * can be assigned only through the protected field.
 */
package cn.com.sylenor.bean;

public abstract class Entity extends Base {
	private static final long serialVersionUID = 1L;
	protected int id;
	protected String cacheKey;

	public String getCacheKey() {
		return cacheKey;
	}

	public int getId() {
		return this.id;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
