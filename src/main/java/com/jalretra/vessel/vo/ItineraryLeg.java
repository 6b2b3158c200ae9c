/*
 * Holds one leg of an itinerary: vessel, voyage and direction (printed together as VVD), origin
 * and destination codes, departure and arrival dates, a trade code and a barge flag. clone builds
 * a field-by-field copy, isDuplicate matches legs on vessel, voyage and direction alone, and
 * toString renders every field in one sentence.
 */
package com.jalretra.vessel.vo;

import java.io.Serializable;
import java.util.Date;

public class ItineraryLeg implements Cloneable, Serializable{
	/**
	 * A fixed UID means deserialization does not rely on one computed from the class shape.
	 */
	static final long serialVersionUID = 1L;
	
	private String vessel;
	private int voyage;
	private String dir;
	private String origin;
	private String dest;
	private Date departDate;
	private Date arriveDate;
	private String trade; //pacer trade
	private boolean barge; //barge requires to have vvd
	
	public boolean isBarge() {
		return barge;
	}
	public void setBarge(boolean barge) {
		this.barge = barge;
	}
	public Date getArriveDate() {
		return arriveDate;
	}
	public void setArriveDate(Date arriveDate) {
		this.arriveDate = arriveDate;
	}
	public Date getDepartDate() {
		return departDate;
	}
	public void setDepartDate(Date departDate) {
		this.departDate = departDate;
	}
	public String getDest() {
		return dest;
	}
	public void setDest(String dest) {
		this.dest = dest;
	}
	public String getDir() {
		return dir;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getTrade() {
		return trade;
	}
	public void setTrade(String trade) {
		this.trade = trade;
	}
	public String getVessel() {
		return vessel;
	}
	public void setVessel(String vessel) {
		this.vessel = vessel;
	}
	public int getVoyage() {
		return voyage;
	}
	public void setVoyage(int voyage) {
		this.voyage = voyage;
	}
	
	/**
	 * Builds a new leg field by field. The Date objects are shared with this leg rather than
	 * copied.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		super.clone();
		// Each field is copied by hand, so any field added to the class must also be set here, or
		// the clone keeps its default value.
		ItineraryLeg ileg = new ItineraryLeg();
		ileg.setArriveDate(this.getArriveDate());
		ileg.setDepartDate(this.getDepartDate());
		ileg.setDest(this.getDest());
		ileg.setDir(this.getDir());
		ileg.setOrigin(this.getOrigin());
		ileg.setTrade(this.getTrade());
		ileg.setVessel(this.getVessel());
		ileg.setVoyage(this.getVoyage());
		ileg.setBarge(this.isBarge());
		return ileg;
	}
	
	/**
	 * Define a duplicate as a ITL without the origin and dest ports but the same vessel, voyage and leg direction.
	 * @param ileg
	 * @return
	 */
	public boolean isDuplicate(ItineraryLeg ileg) {
		// A null vessel or direction on this leg gives false instead of throwing, but ileg itself
		// must be non-null. Example: legs V1/12/E from OAK to HON and from HON to GUM count as
		// duplicates, because ports are ignored.
		if (this.getVessel() == null || this.getDir() == null) return false;		
		if ((this.getVessel().equals(ileg.getVessel())) &&
				(this.getDir().equals(ileg.getDir())) &&
				(this.getVoyage() == ileg.getVoyage()))
			return true;
		return false;
	}
	
	/**
	 * Null fields print as "null", and the dates use Date.toString.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Leg from ");
		buf.append(origin);
		buf.append(" to ");
		buf.append(dest);
		buf.append(". ");
		buf.append("VVD ");
		buf.append(vessel);
		buf.append(" ");
		buf.append(voyage);
		buf.append(" ");
		buf.append(dir);
		buf.append(" ");
		buf.append(trade);
		buf.append(" departing ");
		buf.append(departDate);
		buf.append(" arriving ");
		buf.append(arriveDate);
		buf.append(".");
		return buf.toString();
	}	
}
