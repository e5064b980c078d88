/*
 * Read-only holder for one saved prescription row, built by DatabaseAdapter.getPrescriptions from
 * the type, date and image-name columns.
 */
package com.renredex.entity;

public class SavedPrescriptions {
	private String type;
	private String date;
	private String name;

	public SavedPrescriptions(String type, String date, String name) {
		this.type = type;
		this.date = date;
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getName() {
		return name;
	}
}
