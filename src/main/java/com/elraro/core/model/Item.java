/*
 * A plain record of one list entry. Its equality and its hash both cover all five fields, which
 * keeps the two consistent for hashed collections and for lookups in lists.
 */
package com.elraro.core.model;

import java.io.Serializable;

/**
 * One entry of the "ads", "datas" or "navigate" lists. Equal by value, so that a list can tell
 * whether it already holds an entry.
 */
public class Item implements Serializable {
	/**
	 * A fixed id keeps serialized entries readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	public String name;
	public String desc;
	public String img;
	public int type;
	public String url;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Item)) return false;
		Item other = (Item) o;
		// Two null strings count as equal, but a null against a non-null string does not.
		return type == other.type && equal(name, other.name) && equal(desc, other.desc)
				&& equal(img, other.img) && equal(url, other.url);
	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] { name, desc, img, type, url });
	}

	@Override
	public String toString() {
		return name + " | " + desc + " | " + img + " | " + type + " | " + url;
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
