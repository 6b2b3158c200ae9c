/*
 * Port call kinds, each carrying a one-letter designator returned by getDesignator.
 */
package com.jalretra.vessel;

public enum PortCallType {
	ARRIVAL("A"), DEPARTUE("D");
	
	private final String designator;
	
	PortCallType(String designator){
		this.designator = designator;
	}
	
	public String getDesignator(){
		return this.designator;
	}

}
