/*
 * Builds candidate routes between two cities from a route table joined to itself up to three
 * times, so each row carries a first link (columns 1-4) and optional second (5-8) and third (9-12)
 * links. getRoutes turns each row into a Route whose legs follow the relay ports, ending at the
 * destination city's code when a link has type "D". hasPrivateRoute only counts rows naming a city
 * code. Both share the constructor's connection, which also backs the DirectionDAO that resolves
 * "M" directions.
 */
package com.jalretra.vessel.dao.vcsc;

import com.jalretra.vessel.dao.BaseDAO;
import com.jalretra.vessel.dao.DirectionDAO;
import com.jalretra.vessel.dao.RouteDAO;
import com.jalretra.vessel.rule.Route;
import com.jalretra.vessel.rule.RouteLeg;
import com.jalretra.vessel.vo.City;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class VCSCRouteDAO  extends BaseDAO implements RouteDAO{

	
	/**
	 * Each join takes the previous link's relay_type as the next origin with the same destination;
	 * the outer joins keep shorter chains and leave their later columns null.
	 */
	private static final String select = "select a.relay_port,a.relay_type, a.node_type, a.direction, b.relay_port,b.relay_type, b.node_type,b.direction,c.relay_port,c.relay_type, c.node_type, c.direction " + 
			" from vcscmgr.CAS_VESSEL_ROUTE_MZ a " +
			"left outer join vcscmgr.CAS_VESSEL_ROUTE_MZ b on a.relay_type = b.origin and a.destination = b.destination " +
			"left outer join vcscmgr.CAS_VESSEL_ROUTE_MZ c on b.relay_type = c.origin and b.destination = c.destination " +
			" where a.origin = ? and a.destination = ? and a.route_flag = 'Y'";
	
	private static final String selectPrivateRoute="select count(*) from CAS_VESSEL_ROUTE_MZ where ORIGIN = ? or DESTINATION = ?";
			
	private static final Logger logger = Logger.getLogger(VCSCRouteDAO.class);
	

	private DirectionDAO directionDao;
	public VCSCRouteDAO(Connection conn)
	{
		super(conn);
		directionDao = new DirectionDAO(conn);
		
	}
	
	/**
	 * True when at least one row names the city code as origin or destination; a failed query is
	 * logged and gives false, the same as no rows.
	 */
	public boolean hasPrivateRoute(City city)
	{
		PreparedStatement pstmt = null;		
		ResultSet rs = null;	
		boolean result = false;
		try {
			pstmt = conn.prepareStatement(selectPrivateRoute);
			pstmt.setString(1,city.getCode());
			pstmt.setString(2,city.getCode());			
			rs = pstmt.executeQuery();			
		    if(rs.next())
		    {
		       int cnt = rs.getInt(1);
		       if(cnt > 0) result = true;
		    }		    
		} catch (Exception e) {
			logger.error("Could not get route.",e);
			return result;
		} finally {
		    close(rs);
		    close(pstmt);
		}		
		return result;
	}
	
	/**
	 * Matches route rows by City type, not code; codes are used only for leg destinations. The
	 * first leg of each route carries only the origin code. On any failure no routes are
	 * returned.
	 */
	public List getRoutes(City origin, City dest) {
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		ArrayList routeList = new ArrayList();		
		try {
			pstmt = conn.prepareStatement(select);
			logger.debug("origin " + origin.getType() + " dest " + dest.getType());
			pstmt.setString(1,origin.getType());
			pstmt.setString(2,dest.getType());

			rs = pstmt.executeQuery();	
			// 2-leg, 3-leg, and 4-leg route
			while(rs.next()) 
			{
				Route route = new Route();
				// The route joins the list before its legs exist, so an "M" direction that
				// resolves to "N/A" must remove it again before moving to the next row.
				routeList.add(route);
				
				RouteLeg leg = new RouteLeg();
				leg.setDestination(origin.getCode());
				route.addLeg(leg);
				
				leg = new RouteLeg();
				String port = rs.getString(1);
				// The link type comes from node_type (column 3); relay_type only drives the joins.
				String type = rs.getString(3);
				String direction = rs.getString(4);
				if(direction != null && direction.equals("M"))
				{
					// The mainland direction depends only on the two city codes, so every "M" link
					// of a route gets the same value.
					direction = directionDao.getMainlandDirection(origin.getCode(), dest.getCode());
					if(direction.equals("N/A")) {
				      routeList.remove(route);
					  continue;
					}
				}
				leg.setLinkType(type);
				if(leg.getLinkType().equalsIgnoreCase("D")) {
					leg.setDestination(dest.getCode());				
					leg.setDirection(direction);
					leg.setDirection(direction);
					route.addLeg(leg);
					continue;
				}		
				// Any other type: this leg ends at the relay port and the second link is read, so
				// a first link to port P followed by a "D" link gives legs origin code, P,
				// destination code.
				leg.setDestination(port);
				leg.setDirection(direction);
				route.addLeg(leg);
				leg = new RouteLeg();
				port = rs.getString(5);
				type = rs.getString(7);
				direction = rs.getString(8);
				if(direction != null && direction.equals("M"))
				{
					direction = directionDao.getMainlandDirection(origin.getCode(), dest.getCode());
					if(direction.equals("N/A")) {
					  routeList.remove(route);
					  continue;
					}
				}
				// A null second type means no joined row, so the route ends at the first relay
				// port.
				if(type != null) 
				{
					leg.setLinkType(type);
					if(leg.getLinkType().equalsIgnoreCase("D")) {
						leg.setDestination(dest.getCode());					
						leg.setDirection(direction);
						route.addLeg(leg);
						continue;
					}		
					leg.setDestination(port);
					leg.setDirection(direction);
					route.addLeg(leg);
					leg = new RouteLeg();
					port = rs.getString(9);
					type = rs.getString(11);
					direction = rs.getString(12);	
					if(direction != null && direction.equals("M"))
					{
						direction = directionDao.getMainlandDirection(origin.getCode(), dest.getCode());
						if(direction.equals("N/A")) {
						  routeList.remove(route);
						  continue;
						}
					}
					leg.setLinkType(type);
					// A third link must be "D". Any other non-null type throws, and the catch
					// below returns no routes.
					if(type != null) {
						if(leg.getLinkType().equalsIgnoreCase("D")) {
							leg.setDestination(dest.getCode());						
							leg.setDirection(direction);
							leg.setDirection(direction);
							route.addLeg(leg);
							continue;
						} else 
						{	
							throw new Exception("Route is more than 3 hops!");
						}
					}
				}
			}		    
		} catch (Exception e) {
			logger.error("Could not get route.",e);
			routeList.clear();
			return routeList;
		} finally {
		    close(rs);
		    close(pstmt);
		}		
		return routeList;
	}

}
