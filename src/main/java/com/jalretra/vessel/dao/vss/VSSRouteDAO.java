/*
 * Builds candidate routes between two cities from a route table joined to itself up to three
 * times, giving each row a first link (columns 1-4) and optional second (5-8) and third (9-12)
 * links. getRoutes walks those links in order, adding a leg per link: type "D" ends the route at
 * the destination city's code, type "F" ends it at the link's relay port, and any other type
 * continues to the next link. hasPrivateRoute counts table rows naming a city code. Both use the
 * constructor's connection, shared with the DirectionDAO that resolves "M" directions.
 */
package com.jalretra.vessel.dao.vss;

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

public class VSSRouteDAO  extends BaseDAO implements RouteDAO{

	
	/**
	 * Each join finds the next link through the previous relay_type as origin with the same
	 * destination; outer joins leave later columns null when the chain is shorter.
	 */
	private static final String select = "select a.relay_port,a.relay_type, a.node_type, a.direction, b.relay_port,b.relay_type, b.node_type,b.direction,c.relay_port,c.relay_type, c.node_type, c.direction " + 
			" from vssmgr.VSS_VESSEL_ROUTE_MZ a " +
			"left outer join vssmgr.VSS_VESSEL_ROUTE_MZ b on a.relay_type = b.origin and a.destination = b.destination " +
			"left outer join vssmgr.VSS_VESSEL_ROUTE_MZ c on b.relay_type = c.origin and b.destination = c.destination " +
			" where a.origin = ? and a.destination = ? and a.route_flag = 'Y'";
	
	private static final String selectPrivateRoute="select count(*) from VSSMGR.VSS_VESSEL_ROUTE_MZ where ORIGIN = ? or DESTINATION = ?";
			

	private static final Logger logger = Logger.getLogger(VSSRouteDAO.class);			
	private DirectionDAO directionDao;

	public VSSRouteDAO(Connection conn)
	{
		super(conn);
		directionDao = new DirectionDAO(conn);
	}

	/**
	 * Yields true when any row names the city code as origin or destination; errors are logged and
	 * yield false.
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
	 * Returns a list of Route objects. Each Route object has 1 or more 
	 * RouteLeg objects.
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
				// Added before its legs are built, so an "M" direction resolving to "N/A" must
				// remove it again before skipping to the next row.
				routeList.add(route);
				
				RouteLeg leg = new RouteLeg();
				leg.setDestination(origin.getCode());
				route.addLeg(leg);
				
				leg = new RouteLeg();
				String port = rs.getString(1);
				// The link type comes from node_type (column 3); relay_type only drives the joins.
				String type = rs.getString(3);
				System.out.println("Dest s=" + port + " type=" + type);
				String direction = rs.getString(4);
				if(direction != null && direction.equals("M"))
				{
					direction = directionDao.getMainlandDirection(origin.getCode(), dest.getCode());
					if(direction.equals("N/A")) {
				      routeList.remove(route);
					  continue;
					}
				}
				leg.setLinkType(type);
				if(leg.getLinkType().equalsIgnoreCase("D")) {
					leg.setDestination(dest.getCode());				
					System.out.println("Dest=" + dest.getCode());
					leg.setDirection(direction);
					route.addLeg(leg);
				}	
				
				else if (leg.getLinkType().equalsIgnoreCase("F")) {
					leg.setDestination(port);
					System.out.println("Dest=" + dest.getCode());
					leg.setDirection(direction);
					route.addLeg(leg);
				}
				else {
				
				// Any other first type leads to the second link: a first link to port P then a "D"
				// link gives legs origin code, P, destination code, while an "F" second link to
				// port Q gives origin code, P, Q.
				leg.setDestination(port);
				leg.setDirection(direction);
				route.addLeg(leg);
				leg = new RouteLeg();
				port = rs.getString(5);
				type = rs.getString(7);
				System.out.println("Dest2=" + port + " type=" + type);
				direction = rs.getString(8);
				if(direction != null && direction.equals("M"))
				{
					direction = directionDao.getMainlandDirection(origin.getCode(), dest.getCode());
					if(direction.equals("N/A")) {
					  routeList.remove(route);
					  continue;
					}
				}
				// A null second type means no joined row, so the route stops at the first relay
				// port.
				if(type != null) 
				{
					leg.setLinkType(type);
					if(leg.getLinkType().equalsIgnoreCase("D")) {
						leg.setDestination(dest.getCode());					
						leg.setDirection(direction);
						route.addLeg(leg);
					}	
					else 
					
					if (leg.getLinkType().equalsIgnoreCase("F")) {
						leg.setDestination(port);
						leg.setDirection(direction);
						route.addLeg(leg);
					}	
					else {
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
					// The third link is only considered when the second was neither "D" nor "F".
					leg.setLinkType(type);
					// A third link may only be "D" or "F". Anything else throws, and the catch
					// returns no routes.
					if(type != null) {
						if(leg.getLinkType().equalsIgnoreCase("D")) {
							leg.setDestination(dest.getCode());						
							leg.setDirection(direction);
							route.addLeg(leg);
						} 
						else if(leg.getLinkType().equalsIgnoreCase("F")) {
							leg.setDestination(port);
							leg.setDirection(direction);
							route.addLeg(leg);
						} else {
							throw new Exception("Route is more than 3 hops!");
						}
					}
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
