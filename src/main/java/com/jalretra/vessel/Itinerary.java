package com.jalretra.vessel;

import java.util.Calendar;
import java.util.List;

/**
 * Itinerary defines the interface for the vessel itinerary system.
 */
public interface Itinerary {
	/**
	 * Returns a list of trips using the given parameters.
	 * @param origin location to start at.
	 * @param dest location to end at.
	 * @param startDate of the first trip.
	 * @param endDate of the last trip.
	 * @return list of trips that match the given parameters.
	 * @see com.jalretra.vessel.vo.Trip
	 */
	public abstract List getItineraryForAvailability(String origin, String dest,
			Calendar startDate, Calendar endDate);
	
	/**
	 * Returns a list of trips using the given parameters, selected
	 * by their arrival dates.
	 * @param origin location to start at.
	 * @param dest location to end at.
	 * @param startDate of the first trip.
	 * @param endDate of the last trip.
	 * @return list
	 * @see com.jalretra.vessel.vo.Trip
	 */	
	public abstract List getItineraryForDelivery(String origin, String dest,
			Calendar startDate, Calendar endDate);
	
	/**
	 * Return a list of trips that include VV in one of their legs.
	 * A voyage of 0 matches any voyage of the vessel.
	 * @param originCode for trip.
	 * @param destCode of trip.
	 * @param vessel code of given voyage.
	 * @param voyage of given leg.
	 * @return List of trips. 
	 */
	public abstract List getItineraryForVV(String originCode, String destCode,
			String vessel, int voyage);
	
	/**
	 * Return a list of trips that include VV in one of their legs.
	 * This would do the same as the getItineraryForVV, except
	 * it looks historically
	 * @param originCode for trip.
	 * @param destCode of trip.
	 * @param vessel code of given voyage.
	 * @param voyage of given leg.
	 * @return List of trips. 
	 */
	public abstract List getItineraryForVVWithHistoricalVV(String originCode, String destCode,
			String vessel, int voyage);
	
	/**
	 * Return a list of trips that include VV as their first leg.
	 * @param originCode for trip.
	 * @param destCode of trip.
	 * @param vessel code of given voyage.
	 * @param voyage of given leg.
	 * @return List of trips. 
	 */
	public abstract List getItineraryForFirstVV(String originCode, String destCode,
			String vessel, int voyage);

	/**
	 * Returns the Direction given origin and destination ports.
	 * @param originCode of the origin port.
	 * @param destCode of the destination port.
	 * @return Direction code.
	 * @throws ItineraryException
	 */
	public abstract String getDirection(String originCode, String destCode)
			throws ItineraryException;
		
	
	/**
	 * Get the configured version property.
	 * @return stringVersion
	 */
	public abstract String getVersion();
	
	/**
	 * Checks to see if a port return true if the vessel makes a stop at the port.
	 * @return boolean lets you know if the Vessel stops at the Port.
	 * @throws ItineraryException 
	 */
	public abstract boolean validatePort(String portCode, PortCallType type, String vessel, int voyage, String direction) throws ItineraryException;
}
