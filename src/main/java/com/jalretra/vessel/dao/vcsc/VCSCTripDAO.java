/*
 * Finds vessel trips along a multi-step route by querying the itinerary table PF_VVD_ITN_JALRETRA,
 * and also checks single port calls and a vessel's latest itinerary date. getTrips and
 * getTripsFromArrival run buildSQL once for the route's first step, which creates one candidate
 * trip per matching depart/arrive row. They then run buildNextSql for each further step, extend
 * every trip with the first compatible leg, and drop trips that cannot be extended. Both
 * constructors fill the static chinaVessels list through getChinaExclused. excludeChinaVessels and
 * Voyage.hasMatch then use that list to skip voyages on selected port pairs, and all instances
 * share it.
 */
package com.jalretra.vessel.dao.vcsc;

import com.jalretra.vessel.PortCallType;
import com.jalretra.vessel.dao.BaseDAO;
import com.jalretra.vessel.dao.CityDAO;
import com.jalretra.vessel.dao.TripDAO;
import com.jalretra.vessel.rule.Exclusions;
import com.jalretra.vessel.rule.Route;
import com.jalretra.vessel.rule.RouteLeg;
import com.jalretra.vessel.vo.BaseVO;
import com.jalretra.vessel.vo.City;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;
import com.jalretra.vessel.vo.Voyage;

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

public class VCSCTripDAO extends BaseDAO implements TripDAO {

	private static final Logger logger = Logger.getLogger(VCSCTripDAO.class);

	/**
	 * SQL literal list spliced into the NOT IN filters on PVIM_CITY_LEG in both query builders, so
	 * each entry must stay quoted and comma-separated.
	 */
	private static final String invalidPorts = "'LAY','DRY'";

	/**
	 * Lists vessel/voyage pairs that have a non-actual NGB call, minus the pairs held as
	 * CHINAOVERRIDE rows in cas_VESSEL_ROUTE_MZ. RELAY_PORT and RELAY_TYPE are aliased so their
	 * columns line up with the first select for MINUS. getChinaExclused reads column 1 as the
	 * vessel and column 2 as an int voyage.
	 */
	private static final String chinaVesselExclude = "select PVIM_VESSEL_CODE, PVIM_VOYAGE"
		+ " from PF_VVD_ITN_JALRETRA where TRIM(PVIM_CITY) in ('NGB') and PVIM_ACTUAL_EST_IND != 'A'" 
		+ "   group by PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR"
		+ " MINUS"
		+ " select RELAY_PORT as PVIM_VESSEL_CODE, RELAY_TYPE as PVIM_VOYAGE " 
		+ " from cas_VESSEL_ROUTE_MZ where origin = 'CHINAOVERRIDE'";

	/**
	 * Counts itinerary rows for one city, vessel, voyage, direction and arrive/depart designator;
	 * checkPortCall binds them in that order.
	 */
	private static final String checkPortCall = "select count(1) from PF_VVD_ITN_JALRETRA where pvim_city = ? "
			+ "and pvim_vessel_code = ? and PVIM_VOYAGE = ? and PVIM_DIR = ? and PVIM_ARR_DEP = ?";

	/**
	 * Vessel/voyage pairs to drop on the port pairs excludeChinaVessels selects. The list is
	 * static, so one load serves every DAO instance until chinaAgeVo stops reporting valid.
	 */
	private static List chinaVessels;

	/**
	 * Age marker for chinaVessels; null forces the next getChinaExclused call to query again.
	 */
	private static BaseVO chinaAgeVo;

	private static String FIRST = "FIRST";

	private static String VV = "VV";

	private static String NORMAL = "NORMAL";

	/// CONSTRUCTORS

	/**
	 * VCSCTripDAO
	 * 
	 * @param conn
	 *            Connection
	 */
	public VCSCTripDAO(Connection conn) {
		super(conn);
		// Loads or reuses the shared exclusion list so the trip searches can filter with it.
		this.getChinaExclused();
	}

	public VCSCTripDAO() {
		this.getChinaExclused();
	}

	// PUBLIC METHODS

	public boolean checkPortCall(String portCode, PortCallType type, String vessel, int voyage, String direction) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int cnt;
		try {
			// Binds follow the placeholder order in checkPortCall: city, vessel, voyage,
			// direction, then the type's designator matched against PVIM_ARR_DEP.
			pstmt = conn.prepareStatement(checkPortCall);
			pstmt.setString(1, portCode);
			pstmt.setString(2, vessel);
			pstmt.setInt(3, voyage);
			pstmt.setString(4, direction);
			pstmt.setString(5, type.getDesignator());
			rs = pstmt.executeQuery();
			// An empty result is treated as no call; any positive count means at least one
			// matching row exists.
			if (!rs.next())
				return false;
			cnt = rs.getInt(1);
			if (cnt != 0)
				return true;
		} catch (Exception e) {
			logger.error("Could not check port calls.", e);
			// Failures are logged and rethrown unchecked, unlike the trip methods, which return an
			// empty list, and getEndDate, which returns null.
			throw new RuntimeException("Could not check port calls.", e);
		} finally {
			close(rs);
			close(pstmt);
		}
		return false;
	}
	
	/**
	 * getTripsFromArrival - like getTrips, but only keeps trips whose final
	 * arrival falls between the start and end dates.
	 * 
	 * @param route
	 *            Route
	 * @param departStartDate
	 *            Calendar
	 * @param departEndDate
	 *            Calendar
	 * @param future
	 *            boolean
	 * @return List
	 */
	public List getTripsFromArrival(Route route, Calendar departStartDate, Calendar departEndDate, boolean future) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList tripList = new ArrayList();
		try {
			// Both bounds go into the first query as a departure window; later steps use only the
			// start, as a lower bound on departure.
			Timestamp sqlStartDate = new Timestamp(departStartDate.getTimeInMillis());
			Timestamp sqlEndDate = new Timestamp(departEndDate.getTimeInMillis());
			Iterator iter = route.getLegs().iterator();
			// The route must have at least two legs: the first leg's destination is the trip
			// origin and the second's is the first stop. With fewer legs, next() throws and the
			// catch returns an empty list.
			RouteLeg departLeg = (RouteLeg) iter.next();
			RouteLeg arriveLeg = (RouteLeg) iter.next();
			// When the step ends at a last-call city, the query groups rows and takes the latest
			// arrival at that city for each departure.
			boolean lastCall = City.LastCallCities.contains(arriveLeg.getDestination());
			pstmt = conn.prepareStatement(buildSQL(arriveLeg.getDirection(), true, lastCall,
					arriveLeg.getSqlModifier(), future));
			// Bind order matches buildSQL: the departure window start and end, then the origin and
			// destination cities.
			pstmt.setTimestamp(1, sqlStartDate);
			pstmt.setTimestamp(2, sqlEndDate);
			pstmt.setString(3, departLeg.getDestination());
			pstmt.setString(4, arriveLeg.getDestination());
			rs = pstmt.executeQuery();
			// Each row becomes its own one-leg trip; a column 7 value of B marks a barge leg.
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
				// Remove China vessels on Hawaii routes
				if (excludeChinaVessels(departLeg.getDestination(), arriveLeg.getDestination())
						&& Voyage.hasMatch(leg.getVessel(), leg.getVoyage(), chinaVessels)) {
					continue;
				}
				legs.add(leg);
				tripList.add(trip);
				Calendar cal = new GregorianCalendar();
				cal.setTime(leg.getDepartDate());
				trip.setDepartureDate(cal);

				// For a one-step route the trip ends here, so its arrival must fall inside the
				// same window that bounded departure; otherwise the trip just added is removed
				// again.
				if (!iter.hasNext()) {
					trip.setDest(arriveLeg.getDestination());
					cal = new GregorianCalendar();
					cal.setTime(leg.getArriveDate());
					trip.setArrivalDate(cal);
					if (trip.getArrivalDate().before(departStartDate)
							|| trip.getArrivalDate().after(departEndDate)) {
						tripList.remove(trip);
					}
				}
			} // while rs.next
			// Each remaining route leg slides the pair forward: the previous arrival city becomes
			// the departure city for the next query.
			while (iter.hasNext()) {
				departLeg = arriveLeg;
				arriveLeg = (RouteLeg) iter.next();
				// The previous statement and result set are closed before the variables are
				// reused, because the finally block only sees the last pair.
				close(pstmt);
				close(rs);
				lastCall = City.LastCallCities.contains(arriveLeg.getDestination());
				// buildNextSql bounds departure only from below, so candidates for later steps are
				// filtered against each trip's previous leg here in Java.
				pstmt = conn.prepareStatement(buildNextSql(arriveLeg.getDirection(), true, lastCall,
						arriveLeg.getSqlModifier(), future));
				pstmt.setTimestamp(1, sqlStartDate);
				pstmt.setString(2, departLeg.getDestination());
				pstmt.setString(3, arriveLeg.getDestination());
				rs = pstmt.executeQuery();
				// Candidates are shared by all trips for this step and kept in the query's
				// arrival-ascending order, so each trip takes the earliest-arriving leg that fits.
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
				} // while rs.next
				Iterator tripIter = tripList.iterator();
				while (tripIter.hasNext()) {
					boolean foundLeg = false;
					Trip trip = (Trip) tripIter.next();
					ItineraryLeg prevLeg = (ItineraryLeg) trip.getLegs().get(trip.getLegs().size() - 1);
					Iterator legIter = possibleLegs.iterator();
					while (legIter.hasNext()) {
						ItineraryLeg leg = (ItineraryLeg) legIter.next();
						// Minimum connection of one day, since 1000*60*60*24 is 86,400,000 ms.
						// Only departures before that instant are skipped, so a leg arriving at
						// 10:00 accepts a next leg leaving at 10:00 the following day or later;
						// getTrips requires strictly later.
						Date d = new Date(prevLeg.getArriveDate().getTime() + (1000 * 60 * 60 * 24));
						if (leg.getDepartDate().before(d))
							continue;
						// For link types R and D the next leg must match the step's direction: B
						// or X needs a barge leg, and any other direction needs the same PVIM_DIR
						// and a non-barge leg. Link types other than R, D and L get only the
						// one-day check.
						if (departLeg.getLinkType().equalsIgnoreCase("R")
								|| departLeg.getLinkType().equalsIgnoreCase("D")) {
							if (arriveLeg.getDirection().equals("B") || arriveLeg.getDirection().equals("X")) {
								if (!leg.isBarge()) {
									continue;
								}
							} else {
								if (!arriveLeg.getDirection().equals(leg.getDir()) || leg.isBarge()) {
									continue;
								}
							}
						} else if (departLeg.getLinkType().equalsIgnoreCase("L")) {
							// Link type L requires the same vessel on its next voyage number, such
							// as 41 followed by 42. The two are merged into one leg that runs from
							// the earlier origin to the new destination with the later arrival,
							// replacing the trip's last leg.
							if (!prevLeg.getVessel().equals(leg.getVessel())
									|| (prevLeg.getVoyage() + 1) != leg.getVoyage()) {
								continue;
							}
							trip.getLegs().remove(prevLeg);
							prevLeg.setArriveDate(leg.getArriveDate());
							prevLeg.setDest(leg.getDest());
							leg = prevLeg;
						}
						// Remove China vessels on Hawaii routes
						if (excludeChinaVessels(departLeg.getDestination(), leg.getDest())
								&& Voyage.hasMatch(leg.getVessel(), leg.getVoyage(), chinaVessels)) {
							logger.debug("Remove China vessel " + leg.getVessel() + " " + leg.getVoyage());
							continue;
						}
						trip.getLegs().add(leg);
						foundLeg = true;
						// On the last step the trip's destination and arrival are set. An arrival
						// outside the window leaves foundLeg false, and the break still ends the
						// search, so later candidates are not tried for this trip.
						if (!iter.hasNext()) {
							trip.setDest(arriveLeg.getDestination());
							Calendar cal = new GregorianCalendar();
							cal.setTime(leg.getArriveDate());
							trip.setArrivalDate(cal);
							if (trip.getArrivalDate().before(departStartDate)
									|| trip.getArrivalDate().after(departEndDate)) {
								foundLeg = false;
							}
						}
						break; // successfully found a leg
					} // while (legIter.hasNext())
					// Trips with no acceptable leg are removed through the iterator, which keeps
					// the iteration over tripList valid.
					if (!foundLeg)
						tripIter.remove(); // could not find a feasible
					// leg
				} // while (tripIter.hasNext())
			} // while (iter.hasNext)
		} catch (Exception e) {
			logger.error("Could not get trips.", e);
			// Trips built before the failure may not cover every step yet, so none are returned.
			tripList.clear();
		} finally {
			close(rs);
			close(pstmt);
		}
		return tripList;
	}
	
	/**
	 * Same step-by-step search as getTripsFromArrival, but the date window applies only to the
	 * first departure, and the final arrival is not checked against it.
	 */
	public List getTrips(Route route, Calendar departStartDate, Calendar departEndDate, boolean future) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList tripList = new ArrayList();
		try {
			Timestamp sqlStartDate = new Timestamp(departStartDate.getTimeInMillis());
			Timestamp sqlEndDate = new Timestamp(departEndDate.getTimeInMillis());
			Iterator iter = route.getLegs().iterator();
			RouteLeg departLeg = (RouteLeg) iter.next();
			RouteLeg arriveLeg = (RouteLeg) iter.next();
			boolean lastCall = City.LastCallCities.contains(arriveLeg.getDestination());
			pstmt = conn.prepareStatement(buildSQL(arriveLeg.getDirection(), true, lastCall,
					arriveLeg.getSqlModifier(), future));
			pstmt.setTimestamp(1, sqlStartDate);
			pstmt.setTimestamp(2, sqlEndDate);
			pstmt.setString(3, departLeg.getDestination());
			pstmt.setString(4, arriveLeg.getDestination());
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
				// Remove China vessels on Hawaii routes
				if (excludeChinaVessels(departLeg.getDestination(), arriveLeg.getDestination())
						&& Voyage.hasMatch(leg.getVessel(), leg.getVoyage(), chinaVessels)) {
					logger.debug("Remove China vessel " + leg.getVessel() + " " + leg.getVoyage());
					continue;
				}
				legs.add(leg);
				tripList.add(trip);
				Calendar cal = new GregorianCalendar();
				cal.setTime(leg.getDepartDate());
				trip.setDepartureDate(cal);

				// For a one-step route the trip is complete here, and no arrival window is
				// applied.
				if (!iter.hasNext()) {
					trip.setDest(arriveLeg.getDestination());
					cal = new GregorianCalendar();
					cal.setTime(leg.getArriveDate());
					trip.setArrivalDate(cal);
				}
			} // while rs.next
			while (iter.hasNext()) {
				departLeg = arriveLeg;
				arriveLeg = (RouteLeg) iter.next();
				close(pstmt);
				close(rs);
				lastCall = City.LastCallCities.contains(arriveLeg.getDestination());
				pstmt = conn.prepareStatement(buildNextSql(arriveLeg.getDirection(), true, lastCall,
						arriveLeg.getSqlModifier(), future));
				pstmt.setTimestamp(1, sqlStartDate);
				pstmt.setString(2, departLeg.getDestination());
				pstmt.setString(3, arriveLeg.getDestination());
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
				} // while rs.next
				Iterator tripIter = tripList.iterator();
				while (tripIter.hasNext()) {
					boolean foundLeg = false;
					Trip trip = (Trip) tripIter.next();
					ItineraryLeg prevLeg = (ItineraryLeg) trip.getLegs().get(trip.getLegs().size() - 1);
					Iterator legIter = possibleLegs.iterator();
					while (legIter.hasNext()) {
						ItineraryLeg leg = (ItineraryLeg) legIter.next();
						Date d = new Date(prevLeg.getArriveDate().getTime() + (1000 * 60 * 60 * 24));
						// The next leg must depart strictly after the prior arrival plus one day,
						// so a departure exactly one day later is skipped.
						if (!leg.getDepartDate().after(d))
							continue;
						if (departLeg.getLinkType().equalsIgnoreCase("R")
								|| departLeg.getLinkType().equalsIgnoreCase("D")) {
							if (arriveLeg.getDirection().equals("B") || arriveLeg.getDirection().equals("X")) {
								if (!leg.isBarge()) {
									continue;
								}
							} else {
								if (!arriveLeg.getDirection().equals(leg.getDir()) || leg.isBarge()) {
									continue;
								}
							}
						} else if (departLeg.getLinkType().equalsIgnoreCase("L")) {
							if (!prevLeg.getVessel().equals(leg.getVessel())
									|| (prevLeg.getVoyage() + 1) != leg.getVoyage()) {
								continue;
							}
							trip.getLegs().remove(prevLeg);
							prevLeg.setArriveDate(leg.getArriveDate());
							prevLeg.setDest(leg.getDest());
							leg = prevLeg;
						}
						// Remove China vessels on Hawaii routes
						if (excludeChinaVessels(departLeg.getDestination(), leg.getDest())
								&& Voyage.hasMatch(leg.getVessel(), leg.getVoyage(), chinaVessels)) {
							logger.debug("Remove China vessel " + leg.getVessel() + " " + leg.getVoyage());
							continue;
						}
						trip.getLegs().add(leg);
						foundLeg = true;
						// Only the last step sets destination and arrival, so a multi-step trip
						// gets them only once its whole chain has matched.
						if (!iter.hasNext()) {
							trip.setDest(arriveLeg.getDestination());
							Calendar cal = new GregorianCalendar();
							cal.setTime(leg.getArriveDate());
							trip.setArrivalDate(cal);
						}
						break; // successfully found a leg
					} // while (legIter.hasNext())
					if (!foundLeg)
						tripIter.remove(); // could not find a feasible
					// leg
				} // while (tripIter.hasNext())
			} // while (iter.hasNext)
		} catch (Exception e) {
			logger.error("Could not get trips.", e);
			// Trips built before the failure may not cover every step yet, so none are returned.
			tripList.clear();
		} finally {
			close(rs);
			close(pstmt);
		}
		return tripList;
	}

	/**
	 * buildSQL
	 * 
	 * @param direction
	 *            String
	 * @param forward
	 *            boolean
	 * @param lastCall
	 *            boolean
	 * @return String
	 */

	private String buildSQL(String direction, boolean forward, boolean lastCall, String sqlMod, boolean future) {
		StringBuffer buf = new StringBuffer();
		// Select columns

		buf.append("select ");
		buf.append("depart.PVIM_VESSEL_CODE, ");
		buf.append("depart.PVIM_VOYAGE, ");
		buf.append("depart.PVIM_DIR, ");
		buf.append("depart.PVIM_TRADE, ");
		buf.append("depart.PVIM_ARR_DEP_DATE, ");
		// With lastCall the arrival column is an aggregate, and the group by added below collapses
		// several arrival rows at that city into the latest one per departure row.
		if (lastCall) {
			buf.append("max(arrive.PVIM_ARR_DEP_DATE) ");
		} else {
			buf.append("arrive.PVIM_ARR_DEP_DATE ");
		}
		buf.append(",arrive.PVIM_LH_BARGE_IND ");

		// From
		buf.append("from PF_VVD_ITN_JALRETRA depart, PF_VVD_ITN_JALRETRA arrive ");

		// Where
		buf.append("where ");
		// Both callers pass forward as true, so the two placeholders bound the departure date.
		if (forward) {
			buf.append("depart.PVIM_ARR_DEP_DATE >= ? and depart.PVIM_ARR_DEP_DATE <= ? ");
		} else {
			buf.append("arrive.PVIM_ARR_DEP_DATE >= ? and arrive.PVIM_ARR_DEP_DATE <= ? ");
		}

		buf.append("and depart.PVIM_ARR_DEP = 'D' ");
		buf.append("and TRIM(depart.PVIM_CITY) = ? ");
		buf.append("and depart.PVIM_BKNG_FLAG = 'Y' ");

		if (future) {
			buf.append("and depart.PVIM_ACTUAL_EST_IND != 'A' ");
		}

		buf.append("and arrive.PVIM_ARR_DEP = 'A' ");
		buf.append("and TRIM(arrive.PVIM_CITY) = ? ");
		buf.append("and arrive.PVIM_BKNG_FLAG = 'Y' ");

		if (future) {
			buf.append("and arrive.PVIM_ACTUAL_EST_IND != 'A' ");
		}

		// The self-join on vessel and voyage pairs a departure call with a later arrival call on
		// the same voyage.
		buf.append("and depart.PVIM_ARR_DEP_DATE < arrive.PVIM_ARR_DEP_DATE ");
		buf.append("and depart.PVIM_VESSEL_CODE = arrive.PVIM_VESSEL_CODE ");
		buf.append("and depart.PVIM_VOYAGE = arrive.PVIM_VOYAGE ");
		buf.append(" and  trim(depart.PVIM_CITY_LEG) not in (" + invalidPorts + ") ");
		buf.append(" and  trim(arrive.PVIM_CITY_LEG) not in (" + invalidPorts + ") ");

		// Allow selection by W, E, N, S or a NULL direction.
		if (direction != null) {
			// Compass directions require both calls to share a direction. B and X require a barge
			// departure whose vessel code does not start with YB.
			if (direction.equals("W") || direction.equals("E") || direction.equals("N") || direction.equals("S")) {
				buf.append("and depart.PVIM_DIR = arrive.PVIM_DIR ");
			} else if (direction.equals("B") || direction.equals("X")) {
				buf.append(" and depart.PVIM_LH_BARGE_IND = 'B' ");
				buf.append("and depart.PVIM_VESSEL_CODE not like ('YB%') ");
			}
		}

		// Tacked on SQL
		buf.append("and depart.PVIM_VESSEL_CODE not in ( ");
		buf.append(Exclusions.excludedVessels);
		buf.append(" ) ");

		if (direction != null) {
			// Repeats the direction filter with the literal value and excludes barges for compass
			// directions; B and X repeat the barge condition. A null or any other direction adds
			// no direction filter.
			if (direction.equals("W") || direction.equals("E") || direction.equals("N") || direction.equals("S")) {
				buf.append(" and depart.PVIM_DIR = '");
				buf.append(direction);
				buf.append("' ");
				// Do not allow barge vsls
				buf.append(" and (depart.PVIM_LH_BARGE_IND is null or depart.PVIM_LH_BARGE_IND != 'B') ");
			} else if (direction.equals("B") || direction.equals("X")) {
				buf.append(" and ( (depart.PVIM_LH_BARGE_IND = 'B' ");
				buf.append(" and depart.PVIM_VESSEL_CODE not like ('YB%') )) ");
			}
		}

		// sqlMod comes from the route leg and is spliced in as raw SQL, so it must be text that
		// can directly follow the where clause.
		buf.append(sqlMod);

		if (lastCall) {
			buf
					.append(" group by depart.PVIM_VESSEL_CODE,depart.PVIM_VOYAGE, depart.PVIM_DIR,depart.PVIM_TRADE,depart.PVIM_ARR_DEP_DATE,arrive.PVIM_LH_BARGE_IND ");
		}
		// Column 6 is the arrival date, so rows come back with the earliest arrival first.
		buf.append(" order by 6 ASC");

		logger.debug("INITIAL SQL2=" + buf.toString());
		return buf.toString();
	}

	/**
	 * buildNextSql
	 * 
	 * @param direction
	 *            String
	 * @param forward
	 *            boolean
	 * @param lastCall
	 *            boolean
	 * @return String
	 */
	private String buildNextSql(String direction, boolean forward, boolean lastCall, String sqlMod, boolean future) {
		StringBuffer buf = new StringBuffer();

		// Select columns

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
		buf.append(",arrive.PVIM_LH_BARGE_IND ");
		// From
		buf.append("from PF_VVD_ITN_JALRETRA depart, PF_VVD_ITN_JALRETRA arrive ");

		// Where
		buf.append("where ");
		if (forward) {
			// Lower bound only, so later legs may depart any time after the search start.
			buf.append("depart.PVIM_ARR_DEP_DATE >= ? ");
		} else {
			buf.append("arrive.PVIM_ARR_DEP_DATE <= ? ");
		}
		buf.append("and depart.PVIM_ARR_DEP = 'D' ");
		buf.append("and TRIM(depart.PVIM_CITY) = ? ");
		buf.append("and depart.PVIM_BKNG_FLAG = 'Y' ");

		if (future) {
			buf.append("and depart.PVIM_ACTUAL_EST_IND != 'A' ");
		}

		buf.append("and arrive.PVIM_ARR_DEP = 'A' ");
		buf.append("and TRIM(arrive.PVIM_CITY) = ? ");
		buf.append("and arrive.PVIM_BKNG_FLAG = 'Y' ");

		if (future) {
			buf.append("and arrive.PVIM_ACTUAL_EST_IND != 'A' ");
		}

		buf.append("and depart.PVIM_ARR_DEP_DATE < arrive.PVIM_ARR_DEP_DATE ");
		buf.append("and depart.PVIM_VESSEL_CODE = arrive.PVIM_VESSEL_CODE ");
		buf.append("and depart.PVIM_VOYAGE = arrive.PVIM_VOYAGE ");
		buf.append(" and  trim(depart.PVIM_CITY_LEG) not in (" + invalidPorts + ") ");
		buf.append(" and  trim(arrive.PVIM_CITY_LEG) not in (" + invalidPorts + ") ");

		// Tacked on SQL
		buf.append("and depart.PVIM_VESSEL_CODE not in ( ");
		buf.append(Exclusions.excludedVessels);
		buf.append(" ) ");

		// Allow selection by W, E, N, S or a NULL direction.
		if (direction != null) {
			if (direction.equals("W") || direction.equals("E") || direction.equals("N") || direction.equals("S")) {
				buf.append("and depart.PVIM_DIR = arrive.PVIM_DIR ");
			} else if (direction.equals("B") || direction.equals("X")) {
				buf.append(" and depart.PVIM_LH_BARGE_IND = 'B' ");
				buf.append("and depart.PVIM_VESSEL_CODE not like ('YB%') ");
			}
		}

		buf.append(sqlMod);

		if (lastCall) {
			buf
					.append(" group by depart.PVIM_VESSEL_CODE,depart.PVIM_VOYAGE, depart.PVIM_DIR,depart.PVIM_TRADE,depart.PVIM_ARR_DEP_DATE,arrive.PVIM_LH_BARGE_IND ");
		}
		// Callers pass forward as true, giving the ascending arrival order that the trip methods
		// rely on to pick the earliest fitting leg.
		buf.append(" order by 6 ");
		if (forward) {
			buf.append("asc");
		} else {
			buf.append("desc");
		}
		logger.debug("SQL=" + buf.toString());
		return buf.toString();
	}

	/**
	 * getEndDate
	 * 
	 * @return Calendar
	 */
	public Calendar getEndDate(String vessel, int voyage) {
		// Voyage 0 means the latest date across all of the vessel's voyages; any other value is
		// appended to the query as a numeric literal.
		String select = "Select max(PVIM_ARR_DEP_DATE) from PF_VVD_ITN_JALRETRA where PVIM_VESSEL_CODE = ?";
		if (voyage != 0) {
			select += " and PVIM_VOYAGE = " + voyage;
		}
		logger.debug("Select=" + select);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Date d;
		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setString(1, vessel);
			rs = pstmt.executeQuery();
			// Null is returned for no row, for a null max when nothing matched, and for a failed
			// query, which is only logged.
			if (!rs.next())
				return null;
			Calendar cal = new GregorianCalendar();
			d = rs.getTimestamp(1);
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

	public void getChinaExclused() {

		// The cached list is reused while chinaAgeVo reports valid. A successful query replaces
		// the list and its age object together.
		if (chinaVessels != null && chinaAgeVo != null && chinaAgeVo.isValid()) {
			return;
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List results = new ArrayList();

		try {
			// Uses the conn held by BaseDAO; both constructors run this method.
			pstmt = conn.prepareStatement(chinaVesselExclude);

			rs = pstmt.executeQuery();

			while (rs.next()) {

				// Each row becomes a Voyage built from the column 1 vessel code and the column 2
				// voyage number.
				Voyage v = new Voyage();
				v.setVessel(rs.getString(1));
				v.setVoyage(rs.getInt(2));
				results.add(v);
			}

		} catch (Exception e) {
			logger.error("Could not getChinaExclused.", e);
			// A failed query is not cached: the list held so far, if any, stays and the next DAO
			// asks again.
			if (chinaVessels == null) chinaVessels = results;
			chinaAgeVo = null;
			return;
		} finally {
			close(rs);
			close(pstmt);
		}
		// The list is not reloaded until chinaAgeVo stops reporting valid.
		chinaVessels = results;
		chinaAgeVo = new BaseVO();

	}

	/**
	 * excludeChinaVessels
	 * 
	 * @param originCode
	 *            String
	 * @param destCode
	 *            String
	 * @return true if China vessels are to be excluded between these ports
	 */
	private boolean excludeChinaVessels(String originCode, String destCode) {

		// A new CityDAO is built on every call, so each leg checked costs two city lookups. The
		// result is true for mainland to Hawaiian or neighbor island, and for Hawaiian or neighbor
		// island to mainland or a city where isLax is true.
		CityDAO dao = new CityDAO(conn);
		City poo = dao.getCity(originCode);
		City pod = dao.getCity(destCode);

		// check for mainland to Hawaii or neighbor island
		if (poo.isMainland()) {
			if (pod.isHawaiian() || pod.isNeighborIsland()) {
				return true;
			}
		}

		// check for Hawaii or neighbor island to mainland or LAX
		if ((pod.isMainland() || pod.isLax()) && (poo.isHawaiian() || poo.isNeighborIsland())) {
			return true;
		}

		return false;
	}

}
