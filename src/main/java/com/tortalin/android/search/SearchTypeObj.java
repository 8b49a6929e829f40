/*
 * Serializable base for search payloads, with a class-match helper.
 */
package com.tortalin.android.search;

import java.io.Serializable;
import java.util.Collection;

public class SearchTypeObj implements Serializable {

	/**
	 * True if any non-null element's exact class is clazz; subclasses don't count.
	 */
	public static <T> boolean find(Collection<?> arrayList, Class<T> clazz) {
		boolean foundIt = false;
	    for (Object c : arrayList) {
	        if (c != null && c.getClass() == clazz) {
	            foundIt = true;
	            break;
	        }
	    }
	    return foundIt;
	}
}
