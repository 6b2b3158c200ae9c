/*
 * Trip lookups that turn two port codes into a list of trips. Each trip lookup opens its own
 * connection from DBConnection and resolves both codes to City objects through CityDAO. It then
 * asks RouteDAO for the routes between them, gathers trips for each route from TripDAO, optionally
 * filters them by vessel and voyage, and passes them through removeDuplicates. List-returning
 * lookups log any failure and return an empty list, while getDirection, getPortCities and
 * validatePort wrap failures in ItineraryException. Every connection opened here is closed in a
 * finally block, and the static logger is the only state shared between calls.
 */
package com.jalretra.vessel;

import com.jalretra.vessel.dao.CityDAO;
import com.jalretra.vessel.dao.DAOFactory;
import com.jalretra.vessel.dao.DBConnection;
import com.jalretra.vessel.dao.DirectionDAO;
import com.jalretra.vessel.dao.RouteDAO;
import com.jalretra.vessel.dao.TripDAO;
import com.jalretra.vessel.rule.Route;
import com.jalretra.vessel.vo.City;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;
import com.jalretra.vessel.vo.TripArrivalComparator;
import com.jalretra.vessel.vo.TripDepartureComparator;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ItineraryImpl implements Itinerary {
	private static final Logger logger = Logger.getLogger(ItineraryImpl.class);
	
	/**
	 * Trips are collected per route with getTrips over the given window, passing true as the last
	 * flag. Trips gathered from several routes can share a vessel departure string, so
	 * removeDuplicates keeps one of each and leaves the list in arrival order.
	 */
	public List getItineraryForAvailability(String originCode, String destCode, Calendar startDate,Calendar endDate){
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			CityDAO dao = new CityDAO(conn);

			City poo = dao.getCity(originCode);
			City pod = dao.getCity(destCode);
			
			RouteDAO routeDao = DAOFactory.getRouteDAO(conn);
			TripDAO tripDao = DAOFactory.getTripDAO(conn);

			List routeList = routeDao.getRoutes(poo,pod);
			ArrayList tripList = new ArrayList();
			for (int i=0;i<routeList.size();i++){
				Route route = (Route) routeList.get(i);
				logger.debug("Route "+route);
				List l = tripDao.getTrips(route,startDate,endDate,true);
				tripList.addAll(l);
			}
			removeDuplicates(tripList);
			if (tripList!=null)
				logger.info("Trips ("+originCode+"->"+destCode+")="+tripList.size());
			return tripList;
			
		} catch (Exception e){
			logger.error("Exception in getItineraryForAvailability",e);
			return new ArrayList();
		} finally{
			// Runs on both the return and the exception path, so the connection is released either
			// way.
			DBConnection.closeConnection(conn);
		}
	}

	/**
	 * Same flow as getItineraryForAvailability, except that each route's trips come from
	 * getTripsFromArrival instead of getTrips.
	 */
	public List getItineraryForDelivery(String originCode, String destCode, Calendar startDate,Calendar endDate){
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			CityDAO dao = new CityDAO(conn);

			City poo = dao.getCity(originCode);
			City pod = dao.getCity(destCode);

			RouteDAO routeDao = DAOFactory.getRouteDAO(conn);
			TripDAO tripDao = DAOFactory.getTripDAO(conn);

			List routeList = routeDao.getRoutes(poo,pod);
			ArrayList tripList = new ArrayList();
			for (int i=0;i<routeList.size();i++){
				Route route = (Route) routeList.get(i);
				logger.debug("Route "+route);
				List l = tripDao.getTripsFromArrival(route,startDate,endDate,true);
				tripList.addAll(l);
			}
			removeDuplicates(tripList);
			return tripList;
			
		} catch (Exception e){
			logger.error("Exception in getItineraryForDelivery",e);
			return new ArrayList();
		} finally{
			DBConnection.closeConnection(conn);
		}
	}

	/**
	 * The search window starts at the current time, and the future flag is true.
	 */
	public List getItineraryForVV(String originCode, String destCode, String vessel, int voyage){
		Calendar startDate = new GregorianCalendar();
		return getItineraryForVV(originCode, destCode, vessel, voyage, startDate, true);
	}

	/**
	 * The window starts 100 years before now (for example, from year Y back to Y-100), and the
	 * future flag is false, so trips are not limited to upcoming ones.
	 */
	public List getItineraryForVVWithHistoricalVV(String originCode, String destCode, String vessel, int voyage){
		Calendar startDate = new GregorianCalendar();
		startDate.add(Calendar.YEAR,-100);
		return getItineraryForVV(originCode, destCode, vessel, voyage, startDate, false);
	}

	/**
	 * The window's end comes from tripDao.getEndDate for the vessel and voyage and is pushed one
	 * year later. If there is no end date, no route is queried and the empty list flows through
	 * the filter and deduplication unchanged. filterVV must run before removeDuplicates: if two
	 * trips share a vessel departure string and only the later one carries the vessel/voyage,
	 * deduplicating first could keep the earlier one, and the filter would then drop both.
	 */
	private List getItineraryForVV(String originCode, String destCode, String vessel, int voyage, Calendar startDate,boolean future){
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			CityDAO dao = new CityDAO(conn);

			City poo = dao.getCity(originCode);
			City pod = dao.getCity(destCode);

			RouteDAO routeDao = DAOFactory.getRouteDAO(conn);
			TripDAO tripDao = DAOFactory.getTripDAO(conn);

			List routeList = routeDao.getRoutes(poo,pod);
			ArrayList tripList = new ArrayList();

			Calendar endDate = tripDao.getEndDate(vessel, voyage);
			if (endDate == null){
				logger.warn("No voyages for "+vessel+voyage+" skipping");
			} else{
				// For example, an end date in year N becomes the same day in year N+1.
				endDate.add(Calendar.YEAR,1);
				for (int i=0;i<routeList.size();i++){
					Route route = (Route) routeList.get(i);
					List l = tripDao.getTripsFromArrival(route,startDate,endDate,future);
					tripList.addAll(l);
				}
			}
			
			filterVV(tripList, vessel, voyage);

			removeDuplicates(tripList);
			return tripList;
			
		} catch (Exception e){
			logger.error("Exception in getItineraryForVV",e);
			return new ArrayList();
		} finally{
			DBConnection.closeConnection(conn);
		}
	}

	/**
	 * Unlike the private getItineraryForVV, the window runs from 100 years back to exactly the
	 * voyage's end date, with no one-year extension. It uses getTrips with the flag false and
	 * keeps only trips whose first leg matches.
	 */
	public List getItineraryForFirstVV(String originCode, String destCode, String vessel, int voyage){
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			CityDAO dao = new CityDAO(conn);

			City poo = dao.getCity(originCode);
			City pod = dao.getCity(destCode);

			RouteDAO routeDao = DAOFactory.getRouteDAO(conn);
			TripDAO tripDao = DAOFactory.getTripDAO(conn);

			List routeList = routeDao.getRoutes(poo,pod);
			ArrayList tripList = new ArrayList();

			Calendar startDate = new GregorianCalendar();
			startDate.add(Calendar.YEAR, -100);
			Calendar endDate = tripDao.getEndDate(vessel, voyage);
			if (endDate == null){
				// This early return still passes through finally, so the connection is closed.
				return tripList;
			}
			for (int i=0;i<routeList.size();i++){
				Route route = (Route) routeList.get(i);
				List l = tripDao.getTrips(route,startDate,endDate,false);
				tripList.addAll(l);
			}
			filterFirstVV(tripList, vessel, voyage);

			removeDuplicates(tripList);
			// Only logs each trip at debug level; the returned list is not changed.
			Iterator iter = tripList.iterator();
			while(iter.hasNext()){
				Object o = iter.next();
				logger.debug("Returned trip="+o);
			}
			return tripList;
			
		} catch (Exception e){
			logger.error("Exception in getItineraryForVV",e);
			return new ArrayList();
		} finally{
			DBConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Sorting by departure first means that, among trips with the same vessel departure string,
	 * the one that comes first in that order is kept. For example, ids A, A, B in that order
	 * become A, B. Iterator.remove deletes while iterating without a
	 * ConcurrentModificationException. The final sort fixes the arrival order that callers
	 * receive. The list must be modifiable and contain only Trip objects.
	 */
	private void removeDuplicates(List tripList){
		Collections.sort(tripList, new TripDepartureComparator());
		String id;
		HashSet set = new HashSet();
		for (Iterator iter = tripList.iterator(); iter.hasNext();) {
			Trip trip = (Trip)iter.next();
			id = trip.getVesselDepartureString();
			if (set.contains(id)){
				iter.remove();
			} else{
				set.add(id);
			}
		}
		Collections.sort(tripList, new TripArrivalComparator());
	}
	
	/**
	 * Keeps a trip if any of its legs matches. A voyage of 0 matches on vessel alone. For example,
	 * with vessel X and voyage 5 only a leg (X,5) matches, but with voyage 0 a leg (X,7) also
	 * matches.
	 */
	private void filterVV(List tripList, String vessel, int voyage){
		for (Iterator iter1 = tripList.iterator(); iter1.hasNext();) {
			Trip element = (Trip) iter1.next();
			boolean hasVV = false;
			for (Iterator iter2 = element.getLegs().iterator(); iter2.hasNext();) {
				ItineraryLeg leg = (ItineraryLeg) iter2.next();
				if(voyage==0){
					if(vessel.equals(leg.getVessel())){
						hasVV = true;
						break;
					}
				} else{
					if(vessel.equals(leg.getVessel()) && voyage==leg.getVoyage()){
						hasVV = true;
						break;
					}
				}
			}
			if(!hasVV){
				iter1.remove();
			}
		}		
	}
	
	/**
	 * Only the first leg of each trip is compared, using the same voyage-0 rule as filterVV. A
	 * trip with no legs never sets hasVV, so it is removed.
	 */
	private void filterFirstVV(List tripList, String vessel, int voyage){
		for (Iterator iter1 = tripList.iterator(); iter1.hasNext();) {
			Trip element = (Trip) iter1.next();
			boolean hasVV = false;
			for (Iterator iter2 = element.getLegs().iterator(); iter2.hasNext();) {
				ItineraryLeg leg = (ItineraryLeg) iter2.next();
				if(voyage==0){
					if(vessel.equals(leg.getVessel())){
						hasVV = true;
					}
				} else{
					if(vessel.equals(leg.getVessel()) && voyage==leg.getVoyage()){
						hasVV = true;
					}
				}
				// This unconditional break ends the loop after the first leg; without it, a match
				// on a later leg would also keep the trip.
				break; //we want the first one only
			}
			if(!hasVV){
				iter1.remove();
			}
		}	
	}
	
	/**
	 * Reads the "version" property straight from DBConnection without opening a connection.
	 */
	public String getVersion(){
		return DBConnection.getProperty("version");
	}
	
	/**
	 * Both cities on the mainland: the direction is looked up by city code. Any neighbor-island
	 * pairing with a Hawaiian port, or two neighbor islands: the fixed code is returned with no
	 * query. Anything else: the direction is looked up by the two cities' direction types. The
	 * mainland test is checked first, so it wins when both conditions could hold.
	 */
	public String getDirection(String originCode, String destCode) throws ItineraryException{
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			CityDAO dao = new CityDAO(conn);

			City poo = dao.getCity(originCode);
			City pod = dao.getCity(destCode);
			
			String direction = "";

			if(poo.isMainland()&&pod.isMainland()){
				DirectionDAO mdDao = new DirectionDAO(conn);
				direction = mdDao.getMainlandDirection(poo.getCode(),pod.getCode());
				return direction;
			} else if((poo.isNeighborIsland()&&pod.isHawaiian())||
					(poo.isHawaiian()&&pod.isNeighborIsland())||
					(pod.isNeighborIsland()&&poo.isNeighborIsland())){
				return "B";				 
			} else{
				DirectionDAO mdDao = new DirectionDAO(conn);
				direction = mdDao.getDirection(poo.getDirectionType(),pod.getDirectionType());
				return direction;
			}
		} catch (Exception e){
			logger.error("Exception in getDirection",e);
			throw new ItineraryException("getDirection could not get the direction",e);
		} finally{
			DBConnection.closeConnection(conn);
		}
	}
	
	/**
	 * Not part of the Itinerary interface; it returns the DAO's city list as is, and any failure
	 * becomes an ItineraryException.
	 */
	public List getPortCities() throws ItineraryException{
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			CityDAO dao = new CityDAO(conn);
			return dao.getPortCities();
		} catch (Exception e){
			logger.error("Exception in getPortCities",e);
			throw new ItineraryException("getPortCities could not get the list of cities",e);
		} finally{
			DBConnection.closeConnection(conn);
		}
	}
	
	/**
	 * A null type is rejected before a connection is opened, so that exception is thrown without
	 * logging or a cause. The actual check is delegated to TripDAO.checkPortCall.
	 */
	public boolean validatePort(String portCode, PortCallType type, String vessel, int voyage, String direction) throws ItineraryException{
		if(type == null){
			throw new ItineraryException("validatePort, port call type can not be null");
		}
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			TripDAO dao = DAOFactory.getTripDAO(conn);
			return dao.checkPortCall(portCode, type, vessel, voyage, direction);
		} catch (Exception e){
			logger.error("Exception in validatePort",e);
			throw new ItineraryException("validatePort could not validate port",e);
		} finally{
			DBConnection.closeConnection(conn);
		}
	}
	
}
