/*
 * Holds one trip between origin and destination codes, with departure and arrival Calendars and an
 * ordered list of ItineraryLeg objects. toString, getVoyageString and getVesselDepartureString
 * each derive their text by walking the legs in order.
 */
package com.jalretra.vessel.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * This is market agnostic trip information. Other services are 
 * implemented on top of this information.
 * 
 *
 */
public class Trip implements Serializable {
	static final long serialVersionUID = 1L;
	private String origin;
	private String dest;
	private Calendar departureDate;
	private Calendar arrivalDate;
	/**
	 * Starts as an empty list, but setLegs can replace it with any list. toString copes with a
	 * null list, while the two string builders below need a non-null list of ItineraryLeg.
	 */
	private List legs = new ArrayList();
	
	public String getDest() {
		return dest;
	}
	public void setDest(String dest) {
		this.dest = dest;
	}
	public List getLegs() {
		return legs;
	}
	public void setLegs(List legs) {
		this.legs = legs;
	}
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Trip from ");
		buf.append(origin);
		buf.append("(");
		if (this.getDepartureDate() != null) {
			buf.append(this.getDepartureDate().getTime());
		}
		buf.append(") to ");
		buf.append(dest);
		buf.append("(");
		if (this.getArrivalDate() != null) {
			buf.append(this.getArrivalDate().getTime());
		}
		buf.append("). Legs:\n");
		if (legs==null || legs.size()==0)
			buf.append(" No leg information!\n");
		else {
			for (int i=0; i < legs.size(); i++) {
				buf.append(legs.get(i));
				buf.append("\n");
			}
		}
		return buf.toString();
	}
		
	public Calendar getArrivalDate() {
		return arrivalDate;
	}
	public void setArrivalDate(Calendar arrivalDate) {
		this.arrivalDate = arrivalDate;
	}
	public Calendar getDepartureDate() {
		return departureDate;
	}
	public void setDepartureDate(Calendar departureDate) {
		this.departureDate = departureDate;
	}
	
	/**
	 * Legs are joined with commas, and each leg's vessel, voyage and direction run together with
	 * no separator: legs (V1,12,E) and (V2,7,W) give "V112E,V27W".
	 */
	public String getVoyageString() {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i < legs.size(); i++) {
			if (i!=0) 
				buf.append(",");
			ItineraryLeg leg=(ItineraryLeg)legs.get(i);
			buf.append(leg.getVessel());
			buf.append(leg.getVoyage());
			buf.append(leg.getDir());
		}
		return buf.toString();
	}
	
	/**
	 * Appends each leg's vessel followed by its departure time in milliseconds, with no
	 * separators; a leg V1 departing at 1000 ms gives "V11000". Every leg needs a departure date.
	 */
	public String getVesselDepartureString() {
		StringBuffer buf = new StringBuffer();
		for (int i=0; i < legs.size(); i++) {
			ItineraryLeg leg=(ItineraryLeg)legs.get(i);
			buf.append(leg.getVessel());
			buf.append(leg.getDepartDate().getTime());
		}
		return buf.toString();
	}

}
