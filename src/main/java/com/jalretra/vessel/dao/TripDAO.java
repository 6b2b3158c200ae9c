/*
 * Contract for trip searches along a Route by arrival and booking dates, an end-date calculation
 * and port-call checks; DAOFactory picks the VSS or VCSC implementation.
 */
package com.jalretra.vessel.dao;

import com.jalretra.vessel.PortCallType;
import com.jalretra.vessel.rule.Route;

import java.util.Calendar;
import java.util.List;

public interface TripDAO {
	List getTripsFromArrival(Route route, Calendar arrivalDate, Calendar bookingDate, boolean useOrigin);
	List getTrips(Route route, Calendar arrivalDate, Calendar bookingDate, boolean useOrigin);
	Calendar getEndDate(String origin, int daysOut);
	void getChinaExclused();
	boolean checkPortCall(String portCode, PortCallType callType, String voyage, int voyageSequence, String serviceLoop);
}
