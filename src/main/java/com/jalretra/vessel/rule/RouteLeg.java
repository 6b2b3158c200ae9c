package com.jalretra.vessel.rule;

/** This class represents possible trips between an origin pair.
 * Basically there is a destination and how long it takes to get
 * there. 
 */

public class RouteLeg {
	public static final String DIRECT = "D";
	public static final String LINK = "L";
	public static final String RELAY = "R";
	public static final String OFFSET = "O";
	public static final String FAKE = "F";
	private String destination;
	//The direction for the leg. This is only used for
	//certain legs such as Far East to Hawaii. Cities in
	//Far East have their directions "hawaii" as well. 
	//Normally the direction is already defined by the
	//city definition so there is no need define direction.
	private String direction;
	private String linkType = DIRECT;
	/**
	 * Starts empty rather than null. The OFFSET type sets this to a clause with a leading and
	 * trailing space that refers to an "arrive" alias.
	 */
	private String sqlModifier = "";
	private boolean hideLeg = false;
	
	public String getLinkType() {
		return linkType;
	}
	
	/**
	 * OFFSET is never stored, so getLinkType returns DIRECT for it. A later setSqlModifier call
	 * replaces the offset clause. Other link types do not clear an earlier modifier. Null means
	 * DIRECT.
	 */
	public void setLinkType(String type) {
		if (type == null) {
			linkType=DIRECT;
		}
		//offset type is direct with a sql modifier
		else if (OFFSET.equals(type)) {
			linkType=DIRECT;
			sqlModifier = " and arrive.PVIM_OFFSET_ENTRY = 'Y' ";
		}
		else 
			linkType=type;
	}
	
	/**
	 * The destination trade
	 * @return
	 */
	public String getDestination() {
		return destination;
	}
	
	public void setDestination(String countryCity) {
		this.destination = countryCity;
	}

	/**
	 * Callers always get a string, even after setSqlModifier(null).
	 */
	public String getSqlModifier() {
		if (sqlModifier == null)
			return "";
		return sqlModifier;
	}

	public void setSqlModifier(String sqlModifier) {
		this.sqlModifier = sqlModifier;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String startDirection) {
		this.direction = startDirection;
	}
	
	//system doesn't show leg
	public boolean isHideLeg() {
		return hideLeg;
	}

	public void setHideLeg(boolean hideLeg) {
		this.hideLeg = hideLeg;
	}
	
	
	
}
