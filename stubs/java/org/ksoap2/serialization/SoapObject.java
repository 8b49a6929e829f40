// Stand-in for ksoap2's SoapObject: a named element holding properties (name -> SoapObject, SoapPrimitive, String or null) in document order.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
	protected String namespace;
	protected String name;
	private final ArrayList<String> names = new ArrayList<String>();
	private final ArrayList<Object> values = new ArrayList<Object>();

	public SoapObject() {
		this("", "");
	}

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public boolean hasProperty(String name) {
		return names.indexOf(name) >= 0;
	}

	public int getPropertyCount() {
		return values.size();
	}

	public Object getProperty(int index) {
		return values.get(index);
	}

	public Object getProperty(String name) {
		int index = names.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return values.get(index);
	}

	/** Like getProperty(String), but gives null instead of throwing when there is no such property. */
	public Object getPropertySafely(String name) {
		int index = names.indexOf(name);
		// A missing name gives null here, where ksoap2 returns a NullSoapObject.
		return index < 0 ? null : values.get(index);
	}

	public String getPropertyAsString(int index) {
		return getProperty(index).toString();
	}

	public String getPropertyAsString(String name) {
		return getProperty(name).toString();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(name).append('{');
		for (int i = 0; i < values.size(); i++) {
			buf.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return buf.append('}').toString();
	}
}
