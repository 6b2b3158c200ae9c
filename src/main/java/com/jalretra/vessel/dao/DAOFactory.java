/*
 * Picks a VSS or VCSC implementation of each DAO from the itinerary type in DBConnection, building
 * a new instance on the given connection for every call.
 */
package com.jalretra.vessel.dao;

import com.jalretra.vessel.dao.vcsc.VCSCLegDAO;
import com.jalretra.vessel.dao.vcsc.VCSCRouteDAO;
import com.jalretra.vessel.dao.vcsc.VCSCTripDAO;
import com.jalretra.vessel.dao.vss.VSSLegDAO;
import com.jalretra.vessel.dao.vss.VSSRouteDAO;
import com.jalretra.vessel.dao.vss.VSSTripDAO;

import java.sql.Connection;

public class DAOFactory {
	public static LegDAO getLegDAO(Connection conn){
		// Any type other than exactly "VSS", including the default when no properties were loaded,
		// yields the VCSC classes.
		String type = DBConnection.getItineraryType();
		if ("VSS".equals(type)){
			return new VSSLegDAO(conn);
		}else{ //default to VCSC
			return new VCSCLegDAO(conn);
		}
	}
	
	public static RouteDAO getRouteDAO(Connection conn){
		String type = DBConnection.getItineraryType();
		if ("VSS".equals(type)){
			return new VSSRouteDAO(conn);
		}else{ //default to VCSC
			return new VCSCRouteDAO(conn);
		}
	}
	
	public static TripDAO getTripDAO(Connection conn){
		String type = DBConnection.getItineraryType();
		if ("VSS".equals(type)){
			return new VSSTripDAO(conn);
		}else{ //default to VCSC
			return new VCSCTripDAO(conn);
		}
	}
	
}
