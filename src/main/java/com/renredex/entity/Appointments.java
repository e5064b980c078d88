/*
 * Holds one appointment from the server with every field kept as the raw JSON string. The list
 * activities build instances from each array entry and later parse applicationtype and consulted
 * as integers when they draw rows.
 */
package com.renredex.entity;

public class Appointments {
	private String appointmentid;
	private String applicationtype;
	private String consulted;
	private String date;
	/**
	 * Stores the four values exactly as given, without parsing or null checks, so a code such as
	 * consulted "-1" stays text until an adapter converts it.
	 */
	public Appointments(String appointmentid, String applicationtype,
			String consulted, String date) {
		super();
		this.appointmentid = appointmentid;
		this.applicationtype = applicationtype;
		this.consulted = consulted;
		this.date = date;
	}
	public String getAppointmentid() {
		return appointmentid;
	}
	public void setAppointmentid(String appointmentid) {
		this.appointmentid = appointmentid;
	}
	public String getApplicationtype() {
		return applicationtype;
	}
	public void setApplicationtype(String applicationtype) {
		this.applicationtype = applicationtype;
	}
	public String getConsulted() {
		return consulted;
	}
	public void setConsulted(String consulted) {
		this.consulted = consulted;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	@Override
	public String toString() {
		return "Appointments [appointmentid=" + appointmentid
				+ ", applicationtype=" + applicationtype + ", consulted="
				+ consulted + ", date=" + date + "]";
	}
	
	
}
