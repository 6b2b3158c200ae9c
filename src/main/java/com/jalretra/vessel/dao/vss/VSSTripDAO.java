/*
 * Builds vessel trips from sailings in the VSSMGR.VSS_VESSEL_ITIN_MT itinerary table, using the
 * JDBC connection held by BaseDAO. getTrips and getTripsFromArrival walk a route's stops in order.
 * The first pair of stops is queried with buildSQL inside the departure window, and each later
 * stop is queried with buildNextSql. Each partial trip is then extended with the first later
 * sailing that fits it, and dropped if none fits. checkPortCall and getEndDate are single lookups
 * on the same table, and the China exclusion entry points always throw.
 */
package com.jalretra.vessel.dao.vss;

import com.jalretra.vessel.PortCallType;
import com.jalretra.vessel.dao.BaseDAO;
import com.jalretra.vessel.dao.TripDAO;
import com.jalretra.vessel.rule.Route;
import com.jalretra.vessel.rule.RouteLeg;
import com.jalretra.vessel.vo.BaseVO;
import com.jalretra.vessel.vo.City;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class VSSTripDAO extends BaseDAO implements TripDAO {
	private static final Logger logger = Logger.getLogger(VSSTripDAO.class);
	/**
	 * Quoted list spliced verbatim into the NOT IN filters on PVIM_CITY_LEG in both SQL builders,
	 * so it must stay a valid SQL literal list.
	 */
	private final static String invalidPorts = "'LAY','DRY'";
	
	/**
	 * Vessel/voyage pairs with a non-'A' NGB call, minus override rows from VSS_VESSEL_ROUTE_MZ;
	 * the override columns are aliased to the same names so MINUS can compare the two row sets.
	 */
	private final static String  chinaVesselExclude ="select PVIM_VESSEL_CODE, PVIM_VOYAGE from VSSMGR.VSS_VESSEL_ITIN_MT where TRIM(PVIM_CITY) " +
			"in ('NGB') and PVIM_ACTUAL_EST_IND != 'A' " +
			"  group by PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR " +
			"MINUS " +
			"select RELAY_PORT as PVIM_VESSEL_CODE, RELAY_TYPE as PVIM_VOYAGE  from VSSMGR.VSS_VESSEL_ROUTE_MZ where origin = 'CHINAOVERRIDE'";
	
	/**
	 * Five positional parameters in this order: city, vessel, voyage, direction, arrival/departure
	 * designator; unlike the builders, the city is compared without TRIM.
	 */
	private final static String checkPortCall = 
				"select count(1) from VSSMGR.VSS_VESSEL_ITIN_MT " + 
				"where pvim_city = ? and pvim_vessel_code = ? " +
				"and PVIM_VOYAGE = ? and PVIM_DIR = ? " +
				"and PVIM_ARR_DEP = ?";
	private static List chinaVessels;
	private static BaseVO chinaAgeVo;
	private static String FIRST ="FIRST";
	private static String VV ="VV";
	private static String NORMAL="NORMAL";

	/**
	 * Methods here run their statements on the inherited conn passed in through this constructor.
	 */
	public VSSTripDAO(Connection conn) {
		super(conn);
	}

	public VSSTripDAO() {
	}
	
	/**
	 * Returns true when at least one itinerary row matches all five values, with PVIM_ARR_DEP
	 * taken from type.getDesignator(); failures are logged and rethrown wrapped in a
	 * RuntimeException, unlike the trip methods, which return an empty list.
	 */
	public boolean checkPortCall(String portCode, PortCallType type, String vessel, int voyage, String direction) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			pstmt = conn.prepareStatement(checkPortCall);
			pstmt.setString(1,portCode);
			pstmt.setString(2,vessel);
			pstmt.setInt(3,voyage);
			pstmt.setString(4,direction);
			pstmt.setString(5,type.getDesignator());
			rs = pstmt.executeQuery();
			// A count query always returns one row; any matching itinerary record gives true.
			// Errors are thrown.
			if (!rs.next()) return false;
			int cnt = rs.getInt(1);
			if (cnt != 0) return true;
				return false;
		} catch (Exception e) {
			logger.error("Could not check port calls.", e);
			throw new RuntimeException("Could not check port calls.", e);
		} finally {
			close(rs);
			close(pstmt);
		}
	}
	
   
	/* (non-Javadoc)
	 * @see com.jalretra.vessel.dao.TripDAO#getTripsFromArrival(com.jalretra.vessel.rule.Route, java.util.Calendar, java.util.Calendar, boolean)
	 */
	 @SuppressWarnings("unchecked")
	public List getTripsFromArrival(Route route,Calendar departStartDate, Calendar departEndDate, boolean future){

		// Same leg chaining as getTrips, but the trip's final arrival must also fall inside the
		// departure window, and a later sailing may depart exactly 24 hours after the previous
		// arrival.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList tripList = new ArrayList();
		
		try {
			Timestamp sqlStartDate = new Timestamp(departStartDate.getTimeInMillis());
			Timestamp sqlEndDate = new Timestamp(departEndDate.getTimeInMillis());
			// The route needs at least two legs: the first leg's destination is the trip origin
			// and the second is the first stop; with fewer, next() throws and the catch below
			// returns an empty list.
			Iterator iter = route.getLegs().iterator();
		
			RouteLeg departLeg = (RouteLeg)iter.next();
			RouteLeg arriveLeg = (RouteLeg)iter.next();
		
			// For a city in City.LastCallCities the query groups by the departure columns and
			// takes max(arrive date), giving one row per departure with its latest arrival there.
			boolean lastCall = City.LastCallCities.contains(arriveLeg.getDestination());
			pstmt = conn.prepareStatement(buildSQL(arriveLeg.getDirection(), true, lastCall, arriveLeg.getSqlModifier(),future));
			// Bindings follow buildSQL's placeholders: window start and end (applied to the
			// departure date since forward is true), then origin city, then arrival city.
			pstmt.setTimestamp(1,sqlStartDate);
			pstmt.setTimestamp(2,sqlEndDate);
			pstmt.setString(3,departLeg.getDestination());
			pstmt.setString(4,arriveLeg.getDestination());
		
			rs = pstmt.executeQuery();
			// Each row seeds a one-leg trip; column 7 is the arrival barge indicator, and only 'B'
			// marks a barge leg.
			while (rs.next()) {
				Trip trip = new Trip();
				trip.setOrigin(departLeg.getDestination());
				ArrayList legs = new ArrayList();
				trip.setLegs(legs);
				ItineraryLeg leg = new ItineraryLeg();
				leg.setOrigin(departLeg.getDestination());
				leg.setDest(arriveLeg.getDestination());
				leg.setVessel(rs.getString(1));
				leg.setVoyage(rs.getInt(2));
				leg.setDir(rs.getString(3));
				leg.setTrade(rs.getString(4));
				leg.setDepartDate(rs.getTimestamp(5));
				leg.setArriveDate(rs.getTimestamp(6));
				if ("B".equals(rs.getString(7))) {
					leg.setBarge(true);
				} else {
					leg.setBarge(false);
				}
				legs.add(leg);
				tripList.add(trip);
				Calendar cal = new GregorianCalendar();
				cal.setTime(leg.getDepartDate());
				trip.setDepartureDate(cal);
				// On a two-leg route the trip is already complete, so its arrival is checked
				// against the window now; with a window of day 1 to day 10, a sailing leaving day
				// 9 and arriving day 12 is removed.
				if (!iter.hasNext()) {
					trip.setDest(arriveLeg.getDestination());
					cal = new GregorianCalendar();
					cal.setTime(leg.getArriveDate());
					trip.setArrivalDate(cal);
					if (trip.getArrivalDate().before(departStartDate) ||
							trip.getArrivalDate().after(departEndDate)) {
						tripList.remove(trip);
					} 				
				}
			} 
			// Each further route leg shifts the stop pair forward, and the previous statement and
			// result set are closed before the next one is prepared.
			while (iter.hasNext()) {
				departLeg = arriveLeg;
				arriveLeg = (RouteLeg)iter.next();
				close(pstmt);
				close(rs);
			
				lastCall = City.LastCallCities.contains(arriveLeg.getDestination());
				// buildNextSql bounds only the lower departure date, so follow-on sailings may
				// leave after the window end; bindings are start date, from city, to city.
				pstmt = conn.prepareStatement(buildNextSql(arriveLeg.getDirection(), true, lastCall, arriveLeg.getSqlModifier(),future));
				pstmt.setTimestamp(1,sqlStartDate);
				pstmt.setString(2,departLeg.getDestination());
				pstmt.setString(3,arriveLeg.getDestination());
				rs = pstmt.executeQuery();
			
				// Candidates arrive sorted by the operator flag, then arrival date, and that order
				// decides which candidate each trip takes.
				ArrayList possibleLegs = new ArrayList();
				while (rs.next()) {
					ItineraryLeg leg = new ItineraryLeg();
					leg.setOrigin(departLeg.getDestination());
					leg.setDest(arriveLeg.getDestination());
					leg.setVessel(rs.getString(1));
					leg.setVoyage(rs.getInt(2));
					leg.setDir(rs.getString(3));
					leg.setTrade(rs.getString(4));
					leg.setDepartDate(rs.getTimestamp(5));
					leg.setArriveDate(rs.getTimestamp(6));
					if ("B".equals(rs.getString(7))) {
						leg.setBarge(true);
					} else {
						leg.setBarge(false);
					}
					possibleLegs.add(leg);
				} 
				// Trips that find no fitting candidate are removed through the iterator, which is
				// what allows removal during the loop.
				Iterator tripIter = tripList.iterator();
				while (tripIter.hasNext()) {
					boolean foundLeg = false;
					Trip trip = (Trip)tripIter.next();
					ItineraryLeg prevLeg = (ItineraryLeg)trip.getLegs().get(trip.getLegs().size()-1);
					Iterator legIter = possibleLegs.iterator();
					while (legIter.hasNext()) {
						ItineraryLeg leg = (ItineraryLeg)legIter.next();
						// A candidate must depart no earlier than 24 hours (86400000 ms) after the
						// previous leg arrives; a previous arrival at day 3 10:00 allows
						// departures from day 4 10:00.
						Date d = new Date(prevLeg.getArriveDate().getTime() + 86400000L);
						if (leg.getDepartDate().before(d)) continue;
						// For links R and D, a barge route direction (B or X) requires a barge
						// candidate; any other direction requires the candidate's PVIM_DIR to
						// equal it and the candidate not to be a barge. Other link types get no
						// check here.
						if (departLeg.getLinkType().equalsIgnoreCase("R") || departLeg.getLinkType().equalsIgnoreCase("D")) {
							if (arriveLeg.getDirection().equals("B") || arriveLeg.getDirection().equals("X") ? !leg.isBarge()
									: !arriveLeg.getDirection().equals(leg.getDir()) || leg.isBarge()) {
								continue;
							}
						}
                        else if (departLeg.getLinkType().equalsIgnoreCase("L")) {
	                    	// Link L accepts only the same vessel on the next voyage (e.g. 101
	                    	// then 102). The two legs are merged: the previous leg keeps its
	                    	// origin and departure but takes the candidate's arrival and
	                    	// destination, so the leg count stays the same.
	                    	if (!prevLeg.getVessel().equals(leg.getVessel()) || prevLeg.getVoyage()+1 != leg.getVoyage())
	                    		continue;
	                    	//Combine legs
							trip.getLegs().remove(prevLeg);
							prevLeg.setArriveDate(leg.getArriveDate());
							prevLeg.setDest(leg.getDest());
							leg = prevLeg;
	                    }
						trip.getLegs().add(leg);
						foundLeg = true;
						// On the last route leg the trip gets its destination and arrival; an
						// arrival outside the window clears foundLeg, so the trip is removed even
						// though the leg was added.
						if (!iter.hasNext()) {
							trip.setDest(arriveLeg.getDestination());
							Calendar cal = new GregorianCalendar();
							cal.setTime(leg.getArriveDate());
							trip.setArrivalDate(cal);
							if (trip.getArrivalDate().before(departStartDate) ||
									trip.getArrivalDate().after(departEndDate)) {
								foundLeg = false;
							} 
						}
						// Only the first candidate that passes the checks is tried per trip; later
						// candidates are not considered even if the window check then rejects the
						// trip.
						break;
					}
					if (!foundLeg) {
						tripIter.remove();
					}
				}			
			}
		
		} catch (Exception e) {
			logger.error("Could not get trips.", e);
			// Trips built before the failure may not cover every leg yet, so none are returned.
			tripList.clear();
			return tripList;
		} finally {
			close(rs);
			close(pstmt);
		}
		return tripList;		
	 }

	/* (non-Javadoc)
	 * @see com.jalretra.vessel.dao.TripDAO#getTrips(com.jalretra.vessel.rule.Route, java.util.Calendar, java.util.Calendar, boolean)
	 */
	public List getTrips(Route route,Calendar departStartDate, Calendar departEndDate, boolean future){
		// Chains the route's legs into trips as getTripsFromArrival does, but applies no
		// arrival-window check, and later sailings must depart strictly more than 24 hours after
		// the prior arrival.
		System.out.println("Route======="+route);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList tripList = new ArrayList();
		
		try {
			Timestamp sqlStartDate = new Timestamp(departStartDate.getTimeInMillis());
			Timestamp sqlEndDate = new Timestamp(departEndDate.getTimeInMillis());
			System.out.println(sqlStartDate);
			Iterator iter = route.getLegs().iterator();
		
			RouteLeg departLeg = (RouteLeg)iter.next();
			RouteLeg arriveLeg = (RouteLeg)iter.next();
		
			boolean lastCall = City.LastCallCities.contains(arriveLeg.getDestination());
			pstmt = conn.prepareStatement(buildSQL(arriveLeg.getDirection(), true, lastCall, arriveLeg.getSqlModifier(),future));
			pstmt.setTimestamp(1,sqlStartDate);
			pstmt.setTimestamp(2,sqlEndDate);
			pstmt.setString(3,departLeg.getDestination());
			pstmt.setString(4,arriveLeg.getDestination());
		
			rs = pstmt.executeQuery();
			while (rs.next()) {
				Trip trip = new Trip();
				trip.setOrigin(departLeg.getDestination());
				ArrayList legs = new ArrayList();
				trip.setLegs(legs);
				ItineraryLeg leg = new ItineraryLeg();
				leg.setOrigin(departLeg.getDestination());
				leg.setDest(arriveLeg.getDestination());
				leg.setVessel(rs.getString(1));
				leg.setVoyage(rs.getInt(2));
				leg.setDir(rs.getString(3));
				leg.setTrade(rs.getString(4));
				leg.setDepartDate(rs.getTimestamp(5));
				leg.setArriveDate(rs.getTimestamp(6));
				if ("B".equals(rs.getString(7))) {
					leg.setBarge(true);
				} else {
					leg.setBarge(false);
				}
				legs.add(leg);
				tripList.add(trip);
				Calendar cal = new GregorianCalendar();
				cal.setTime(leg.getDepartDate());
				trip.setDepartureDate(cal);
				// On a two-leg route the destination and arrival are set with no window check.
				if (!iter.hasNext()) {
					trip.setDest(arriveLeg.getDestination());
					cal = new GregorianCalendar();
					cal.setTime(leg.getArriveDate());
					trip.setArrivalDate(cal);
				}
			} 
			while (iter.hasNext()) {
				departLeg = arriveLeg;
				arriveLeg = (RouteLeg)iter.next();
				close(pstmt);
				close(rs);
			
				lastCall = City.LastCallCities.contains(arriveLeg.getDestination());
				pstmt = conn.prepareStatement(buildNextSql(arriveLeg.getDirection(), true, lastCall, arriveLeg.getSqlModifier(),future));
				pstmt.setTimestamp(1,sqlStartDate);
				pstmt.setString(2,departLeg.getDestination());
				pstmt.setString(3,arriveLeg.getDestination());
				rs = pstmt.executeQuery();
			
				ArrayList possibleLegs = new ArrayList();
				while (rs.next()) {
					ItineraryLeg leg = new ItineraryLeg();
					leg.setOrigin(departLeg.getDestination());
					leg.setDest(arriveLeg.getDestination());
					leg.setVessel(rs.getString(1));
					leg.setVoyage(rs.getInt(2));
					leg.setDir(rs.getString(3));
					leg.setTrade(rs.getString(4));
					leg.setDepartDate(rs.getTimestamp(5));
					leg.setArriveDate(rs.getTimestamp(6));
					if ("B".equals(rs.getString(7))) {
						leg.setBarge(true);
					} else {
						leg.setBarge(false);
					}
					possibleLegs.add(leg);
				} 
				Iterator tripIter = tripList.iterator();
				while (tripIter.hasNext()) {
					boolean foundLeg = false;
					Trip trip = (Trip)tripIter.next();
					ItineraryLeg prevLeg = (ItineraryLeg)trip.getLegs().get(trip.getLegs().size()-1);
					Iterator legIter = possibleLegs.iterator();
					while (legIter.hasNext()) {
						ItineraryLeg leg = (ItineraryLeg)legIter.next();
						Date d = new Date(prevLeg.getArriveDate().getTime() + 86400000L);
							// Strictly after: a departure exactly 24 hours after the prior arrival
							// is skipped here, unlike getTripsFromArrival.
							if (!leg.getDepartDate().after(d)) continue;
						if (departLeg.getLinkType().equalsIgnoreCase("R") || departLeg.getLinkType().equalsIgnoreCase("D")) {
							if (arriveLeg.getDirection().equals("B") || arriveLeg.getDirection().equals("X") ? !leg.isBarge()
									: !arriveLeg.getDirection().equals(leg.getDir()) || leg.isBarge()) {
								continue;
							}
						}
						else if (departLeg.getLinkType().equalsIgnoreCase("L")) {
							if (!prevLeg.getVessel().equals(leg.getVessel()) || prevLeg.getVoyage()+1 != leg.getVoyage())
								continue;
						    //Combine legs
							trip.getLegs().remove(prevLeg);
							prevLeg.setArriveDate(leg.getArriveDate());
							prevLeg.setDest(leg.getDest());
							leg = prevLeg;
					    }
						trip.getLegs().add(leg);
						foundLeg = true;
						if (!iter.hasNext()) {
							trip.setDest(arriveLeg.getDestination());
							Calendar cal = new GregorianCalendar();
							cal.setTime(leg.getArriveDate());
							trip.setArrivalDate(cal);
						}
						break;
					}
					if (!foundLeg) {
						tripIter.remove();
					}
				}			
			}
		} catch (Exception e) {
			// Any failure, including a route with fewer than two legs, yields an empty list, which
			// callers cannot tell apart from finding no trips.
			logger.error("Could not get trips.", e);
			tripList.clear();
			return tripList;
		} finally {
			close(rs);
			close(pstmt);
		}
		return tripList;		
	}
	
    /**
     * Self-joins the itinerary table as depart ('D' rows) and arrive ('A' rows) of the same vessel
     * and voyage, with departure before arrival. Placeholders are two window bounds, then the
     * depart city, then the arrive city; forward picks which side the window bounds, and the
     * callers here pass true.
     */
    private String buildSQL(String direction, boolean forward, boolean lastCall, String sqlMod,boolean future) {
    	StringBuffer buf = new StringBuffer();
    	buf.append("select ");
    	buf.append("depart.PVIM_VESSEL_CODE, ");
    	buf.append("depart.PVIM_VOYAGE, ");
    	buf.append("depart.PVIM_DIR, ");
    	buf.append("depart.PVIM_TRADE, ");
    	buf.append("depart.PVIM_ARR_DEP_DATE, ");
    	if (lastCall) {
    		buf.append("max(arrive.PVIM_ARR_DEP_DATE) ");
    	} else {
    		buf.append("arrive.PVIM_ARR_DEP_DATE ");
    	}
    	buf.append(",arrive.PVIM_LH_BARGE_IND " );
    	// Column 8 is 0 when PVIM_VES_OPERATOR is 'MAT' and 1 otherwise, so ordering by column 8
    	// lists those rows first.
    	buf.append(",DECODE(depart.PVIM_VES_OPERATOR,'MAT',0,1)  " );
    	buf.append("from VSSMGR.VSS_VESSEL_ITIN_MT depart, VSSMGR.VSS_VESSEL_ITIN_MT arrive ");
    	buf.append("where ");
    	if (forward) {
    		buf.append("depart.PVIM_ARR_DEP_DATE >= ? and depart.PVIM_ARR_DEP_DATE <= ? ");
    	
    	} else {
    		buf.append("arrive.PVIM_ARR_DEP_DATE >= ? and arrive.PVIM_ARR_DEP_DATE <= ? ");
    	}
    	buf.append("and depart.PVIM_ARR_DEP = 'D' ");	
    	buf.append("and TRIM(depart.PVIM_CITY) = ? ");	
    	buf.append("and depart.PVIM_GATES_BOOKING_FLAG = 'Y' ");	
    	// With future set, rows whose indicator is 'A' are excluded; under SQL null rules, rows
    	// with a null indicator are excluded too.
    	if (future) buf.append("and depart.PVIM_ACTUAL_EST_IND != 'A' ");	
    	buf.append("and arrive.PVIM_ARR_DEP = 'A' ");	
    	buf.append("and TRIM(arrive.PVIM_CITY) = ? ");	
    	buf.append("and arrive.PVIM_GATES_BOOKING_FLAG = 'Y' ");	
    	if (future) buf.append("and arrive.PVIM_ACTUAL_EST_IND != 'A' ");	
    	buf.append("and depart.PVIM_ARR_DEP_DATE < arrive.PVIM_ARR_DEP_DATE ");	
    	buf.append("and depart.PVIM_VESSEL_CODE = arrive.PVIM_VESSEL_CODE ");	
    	buf.append("and depart.PVIM_VOYAGE = arrive.PVIM_VOYAGE ");	
    	buf.append(" and  trim(depart.PVIM_CITY_LEG) not in (" + invalidPorts+ ") ");
    	buf.append(" and  trim(arrive.PVIM_CITY_LEG) not in (" + invalidPorts + ") ");
    	// Directions W, E, N and S require both ends to share PVIM_DIR, while B and X require the
    	// departure row to be a barge.
    	if (direction != null) {
    		if (direction.equals("W") || direction.equals("E") || direction.equals("N") || direction.equals("S")) {
    			buf.append("and depart.PVIM_DIR = arrive.PVIM_DIR ");
    		} else if (direction.equals("B") || direction.equals("X")) {
    			buf.append(" and depart.PVIM_LH_BARGE_IND = 'B' ");
    		}
    	}
    	// The direction is concatenated only when it is one of the four fixed letters, so only
    	// those literals reach the SQL text.
    	if (direction != null) {
    		if (direction.equals("W") || direction.equals("E") || direction.equals("N") || direction.equals("S")) {
    			buf.append(" and depart.PVIM_DIR = '");
    			buf.append(direction);
    			buf.append("' ");
    			// The explicit null test keeps non-barge rows with no indicator, which "!= 'B'"
    			// alone would drop.
    			buf.append(" and (depart.PVIM_LH_BARGE_IND is null or depart.PVIM_LH_BARGE_IND != 'B') ");
    		} else if (direction.equals("B") || direction.equals("X")) {
    			buf.append(" and depart.PVIM_LH_BARGE_IND = 'B' ");
    		}
    	}
    	// sqlMod is inserted verbatim between the filters and the group by, so it must be a
    	// fragment that fits there; a null value would append the text "null".
    	buf.append(sqlMod);
    	// The group by repeats every non-aggregated select column, so max(arrive date) is taken
    	// per departure.
    	if (lastCall) {
    		buf.append(" group by depart.PVIM_VESSEL_CODE,depart.PVIM_VOYAGE, depart.PVIM_DIR,depart.PVIM_TRADE,depart.PVIM_ARR_DEP_DATE,arrive.PVIM_LH_BARGE_IND, DECODE(depart.PVIM_VES_OPERATOR,'MAT',0,1) ");
    	     
    	}
    	
    	// Rows flagged 0 in column 8 come first, then the earliest arrival (column 6).
    	buf.append(" order by 8 ASC, 6 ASC");
    	
    	
    	logger.debug("INITIAL SQL2=" + buf.toString());
    	return buf.toString();
    }

    /**
     * Same self-join as buildSQL, but with one date bound and no check that the departure
     * direction equals the route direction; that match is enforced in Java for R and D links.
     * Placeholders are the date, the depart city and the arrive city.
     */
    private String buildNextSql(String direction, boolean forward, boolean lastCall, String sqlMod,boolean future) {
    	StringBuffer buf = new StringBuffer();
    	
    	buf.append("select ");
    	buf.append("depart.PVIM_VESSEL_CODE, ");
    	buf.append("depart.PVIM_VOYAGE, ");
    	buf.append("depart.PVIM_DIR, ");
    	buf.append("depart.PVIM_TRADE, ");
    	buf.append("depart.PVIM_ARR_DEP_DATE, ");
    	if (lastCall) {
    		buf.append("max(arrive.PVIM_ARR_DEP_DATE) ");
    	} else {
    		buf.append("arrive.PVIM_ARR_DEP_DATE ");
    	}
    	buf.append(",arrive.PVIM_LH_BARGE_IND " );
    	buf.append(",DECODE(depart.PVIM_VES_OPERATOR,'MAT',0,1)  " );
    	buf.append("from VSSMGR.VSS_VESSEL_ITIN_MT depart, VSSMGR.VSS_VESSEL_ITIN_MT arrive ");
    	buf.append("where ");
    	if (forward) {
    		buf.append("depart.PVIM_ARR_DEP_DATE >= ? ");
    	
    	} else {
    		buf.append("arrive.PVIM_ARR_DEP_DATE <= ? ");
    	}
    	buf.append("and depart.PVIM_ARR_DEP = 'D' ");	
    	buf.append("and TRIM(depart.PVIM_CITY) = ? ");	
    	buf.append("and depart.PVIM_GATES_BOOKING_FLAG = 'Y' ");		
    	if (future) buf.append("and depart.PVIM_ACTUAL_EST_IND != 'A' ");	
    	buf.append("and arrive.PVIM_ARR_DEP = 'A' ");	
    	buf.append("and TRIM(arrive.PVIM_CITY) = ? ");	
    	buf.append("and arrive.PVIM_GATES_BOOKING_FLAG = 'Y' ");
    	if (future) buf.append("and arrive.PVIM_ACTUAL_EST_IND != 'A' ");	
    	buf.append("and depart.PVIM_ARR_DEP_DATE < arrive.PVIM_ARR_DEP_DATE ");	
    	buf.append("and depart.PVIM_VESSEL_CODE = arrive.PVIM_VESSEL_CODE ");	
    	buf.append("and depart.PVIM_VOYAGE = arrive.PVIM_VOYAGE ");	
    	buf.append(" and  trim(depart.PVIM_CITY_LEG) not in (" + invalidPorts + ") ");
    	buf.append(" and  trim(arrive.PVIM_CITY_LEG) not in (" + invalidPorts + ") ");
    	if (direction != null) {
    		if (direction.equals("W") || direction.equals("E") || direction.equals("N") || direction.equals("S")) {
    			buf.append("and depart.PVIM_DIR = arrive.PVIM_DIR ");
    		} else if (direction.equals("B") || direction.equals("X")) {
    			buf.append(" and depart.PVIM_LH_BARGE_IND = 'B' ");
    		}
    	}
    	buf.append(sqlMod);
    	if (lastCall) {
    		buf.append(" group by depart.PVIM_VESSEL_CODE,depart.PVIM_VOYAGE, depart.PVIM_DIR,depart.PVIM_TRADE,depart.PVIM_ARR_DEP_DATE,arrive.PVIM_LH_BARGE_IND,DECODE(depart.PVIM_VES_OPERATOR,'MAT',0,1)  ");
    	}
    	buf.append(" order by 8, 6 ");
    	// The forward form sorts ascending; the backward form bounds the arrival from above and
    	// sorts descending.
    	if (forward) {
    		buf.append("asc");
    	} else {
    		buf.append("desc");
    	}
    	logger.debug("SQL=" + buf.toString());
    	return buf.toString();
    }
    /* (non-Javadoc)
     * @see com.jalretra.vessel.dao.TripDAO#getEndDate(java.lang.String, int)
     */
    public Calendar getEndDate(String vessel, int voyage) {
		// Gives the latest itinerary date for the vessel, limited to one voyage unless voyage is
		// 0; it returns null for no data or on a logged error.
		String select = "Select max(PVIM_ARR_DEP_DATE) from VSSMGR.VSS_VESSEL_ITIN_MT where PVIM_VESSEL_CODE = ?";
		if (voyage != 0) {
			select += " and PVIM_VOYAGE = " + voyage;

		}
		logger.debug("Select=" + select);

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setString(1, vessel);
			rs = pstmt.executeQuery();

			// max() always yields one row, so the no-match case shows up as a null date, handled
			// below.
			if (!rs.next()) {
				return null;
			}
			Calendar cal = new GregorianCalendar();
			Date d = rs.getTimestamp(1);
			if (d == null) {
				return null;
			}
			cal.setTime(d);
			logger.debug("EndDate=" + d);
			return cal;
		} catch (Exception e) {
			logger.error("Could not get trips.", e);
		} finally {
			close(rs);
			close(pstmt);
		}

		return null;
	}

	/**
	 * Both China exclusion entry points throw unconditionally for this itinerary source.
	 */
	public void getChinaExclused() {
		throw new RuntimeException("China Exlusion rule not valid for VSS");
	}

	private boolean excludeChinaVessels(String originCode, String destCode) {	
		throw new RuntimeException("China Exlusion rule not valid for VSS");
	}

}
