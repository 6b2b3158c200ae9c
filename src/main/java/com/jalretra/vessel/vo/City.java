package com.jalretra.vessel.vo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class identifies a city (or trade). To keep things simple for now,
 * there is also a mode. Each direction is updated with rules specified by
 * the business. 
 */
public class City extends BaseVO{
	private String code;
	private String name;
	private String state;
	private boolean mainland=false;
	private boolean neighbor=false;
	private boolean hawaiian=false;
	private boolean midPac=false;
	private boolean port=false;
	private boolean guam=false;
	private boolean guamOI=false;
	private boolean farEast=false;
	private boolean usCustom=false;
	private boolean alaska=false;
	private boolean puertoRico=false;
	private boolean lax=false;
	private boolean spn=false;
	private boolean micronesia=false;
	private boolean southChina=false;
	private boolean china=false;
	private boolean farEastBarge = false;
	private boolean privateRoute = false;
	/**
	 * These lists are shared by all cities and can be changed by any caller. setCode and
	 * setFarEast read them on every call.
	 */
	public static ArrayList MicronesiaCities = new ArrayList();
	public static ArrayList SouthChinaCities;
	public static List ChinaCities;
	public static List FarEastBargeCities;
	public static ArrayList LastCallCities;
	
	static {
		MicronesiaCities.add("KMI");
		MicronesiaCities.add("UUK");
		MicronesiaCities.add("PNP");
		LastCallCities = new ArrayList();
		LastCallCities.add("NAW");
		SouthChinaCities = new ArrayList();
		SouthChinaCities.add("YTN");
		SouthChinaCities.add("HKG");
		ChinaCities = new ArrayList();
		ChinaCities.add("SHA");
		ChinaCities.add("NGB");
		ChinaCities.add("XMN");
		// Arrays.asList gives a fixed-size list, so add or remove on it throws
		// UnsupportedOperationException.
		FarEastBargeCities = Arrays.asList("PUS","KOB","NGO","YOK");
	}
	
	public boolean isAlaska() {
		return alaska;
	}

	public void setAlaska(boolean alaska) {
		this.alaska = alaska;
		if (alaska)
			setType("alaska");
	}
	/**
	 * The code is the 3 letter key of the city
	 * @return
	 */
	public String getCode() {
		return code;
	}
	/**
	 * Every setter that passes true overwrites type, so the last one called wins. A code from the
	 * China lists sets its flag and type here, whatever setFarEast says.
	 */
	public void setCode(String code) {
		this.code = code;
		if (SouthChinaCities.contains(getCode())) {
			southChina = true;
			//set the type
			this.setType("south china");
		}
		else if (ChinaCities.contains(getCode())) {
			china = true;
			//set the type
			this.setType("china");
		}
		else if (FarEastBargeCities.contains(getCode())) {
			farEastBarge = true;
			//set the type
			this.setType("far east barge");
		}

	}
	public boolean isFarEast() {
		return farEast;
	}
	/**
	 * Far east country (Japan)
	 * @param farEast
	 */
	public void setFarEast(boolean farEast) {
		this.farEast = farEast;
		// This check repeats the one in setCode, so calling setFarEast after setCode gives a
		// China-list city the same result. Only a code outside the lists gets "far east", and only
		// when farEast is true.
		if (SouthChinaCities.contains(getCode())) {
			southChina = true;
			//set the type
			this.setType("south china");
		}
		else if (ChinaCities.contains(getCode())) {
			china = true;
			//set the type
			this.setType("china");
		}
		else if (FarEastBargeCities.contains(getCode())) {
			farEastBarge = true;
			//set the type
			this.setType("far east barge");
		}
		else {
			if (farEast)
				this.setType("far east");
		}
	}
	public boolean isGuam() {
		return guam;
	}
	/**
	 * Guam
	 * 
	 * @param guam
	 */
	public void setGuam(boolean guam) {
		this.guam = guam;
		if (guam)
			setType("guam");
	}
	public boolean isGuamOI() {
		return guamOI;
	}
	public void setGuamOI(boolean guamOI) {
		this.guamOI = guamOI;
		if (guamOI)
			setType("guamO.I");
	}
	public boolean isHawaiian() {
		return hawaiian;
	}
	/**
	 * Hawaiian
	 * 
	 * @param hawaiian
	 */
	public void setHawaiian(boolean hawaiian) {
		this.hawaiian = hawaiian;
		if (hawaiian)
			setType("HAWAII");
	}
	public boolean isMainland() {
		return mainland;
	}
	/**
	 * Mainland
	 * 
	 * @param mainland
	 */
	public void setMainland(boolean mainland) {
		this.mainland = mainland;
		if (mainland)
			setType("mainland");
	}
	public boolean isMidPac() {
		return midPac;
	}
	
	public void setMidPac(boolean midPac) {
		this.midPac = midPac;
		if (midPac)
			setType("mid-pac");
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public boolean isNeighborIsland() {
		return neighbor;
	}
	/**
	 * Neighbor island.
	 * 
	 * @param neighbor
	 */
	public void setNeighborIsland(boolean neighbor) {
		this.neighbor = neighbor;
		if (neighbor)
			setType("neighbor island");
	}
	public boolean isPort() {
		return port;
	}
	public void setPort(boolean port) {
		this.port = port;
	}
	public boolean isPuertoRico() {
		return puertoRico;
	}
	public void setPuertoRico(boolean puertoRico) {
		this.puertoRico = puertoRico;
		if (puertoRico)
			setType("p.r");
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public boolean isUsCustom() {
		return usCustom;
	}

	public void setUsCustom(boolean usCustom) {
		this.usCustom = usCustom;
	}
	
	/**
	 * Holds the type from the last setter that was called with true. It stays null if no such
	 * setter ran.
	 */
	private String type;
	/**
	 * This is used in the route service. The route service will
	 * look for this type first since certain types are not
	 * requested. For example, Hawaiian and neighbor are not
	 * available to request. 
	 * @return
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * Return direction same cities but Lax, Spn, Hawaii and Far East
	 * cities are isolated.
	 * @return
	 */
	public String getDirectionType() {
		//lax is isolated from mainland
		if (lax)
			return "mainland";
		// These flags are checked before the type, so LAX, Saipan and China-list cities keep a
		// fixed direction even after a later setter or setPrivateRoute changes the type. Only the
		// exact type "HAWAII" maps to "hawaii".
		if (spn)
			return "guamO.I";	
		//I'm calling this type neighbor, but it also includes hawaii
		if ("HAWAII".equals(type))
			return "hawaii";
		//isolate the far east cities
		if (southChina)
			return "far east";
		if (china)
			return "far east";
		if (farEastBarge)
			return "far east";
		return type;
		
	}

	protected void setType(String type) {
		this.type = type;
	}

	public boolean isLax() {
		return lax;
	}

	/**
	 * Los Angeles
	 * 
	 * @param lax
	 */
	public void setLax(boolean lax) {
		this.lax = lax;
		if (lax)
			setType("LAX");
	}

	public boolean isSpn() {
		return spn;
	}

	/**
	 * Saipan
	 * 
	 * @param spn
	 */
	public void setSpn(boolean spn) {
		this.spn = spn;
		if (spn)
			setType("SPN");
	}

	public boolean isMicronesia() {
		return micronesia;
	}
	
	/**
	 * Micronesia
	 * 
	 * @param micronesia
	 */
	public void setMicronesia(boolean micronesia) {
		this.micronesia = micronesia;
		if (micronesia)
			this.setType("micronesia");
	}
	
	@Override
	public String toString() {
		// Returns null when no name has been set.
		return this.name;
		
	}
	
	/**
	 * The private modifies the direction type to produce unique values
	 */
	public void setPrivateRoute() {
		// Set the code before calling this method, because the type becomes the code itself. With
		// a null code, the type becomes null.
		privateRoute = true;
		//changes to the type should change the direction
		setType(this.getCode());	
	}
	public boolean getPrivateRoute() {
		return privateRoute;
	}


	

	
	

}
