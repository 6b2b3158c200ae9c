/*
 * Contract for looking up legs between an origin and destination from a departure date.
 */
package com.jalretra.vessel.dao;

import java.util.Date;
import java.util.List;

public interface LegDAO {
	List getLegs2(String origin, String destination, Date departureDate, int hours);
	List getLegs(String origin, String destination, Date departureDate);
}
