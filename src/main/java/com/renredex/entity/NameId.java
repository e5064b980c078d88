/*
 * Pairs a name with an id; only the id can be read back.
 */
package com.renredex.entity;

public class NameId {
	private String name;
	private String id;

	public NameId(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
