package com.jalretra.vessel.rule;

import com.jalretra.vessel.vo.City;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to produce the route information
 * for special origin-destination combinations. It isolates
 * the special cases from the rest of the routing.
 * 
 */

public class RouteTable {

	public RouteTable() {
		super();
	}
	
	/** This method returns the routes for origin-destination combination.
	 *  The route table isn't a general purpose routing method. It's only
	 *  designed to handle the special cases since the city table
	 *  contains almost all information needed to link two cities. 
	 * 
	 * @param origin
	 * @param destination
	 * @return
	 */
	public List getRoute(City origin, City destination) {
		// Both cities must be non-null. Pairs that match neither case get an empty list, which
		// means no special route applies.
		ArrayList routeList = new ArrayList();
		// This test runs first, so two cities that are both Hawaiian and neighbor islands get no
		// special route.
		if (origin.isHawaiian() && destination.isHawaiian()) {
			return routeList;
		}
		else if (origin.isNeighborIsland() && destination.isNeighborIsland()) {
			//the shortest route to a city is neighbor-island to neighbor-island
			Route route = new Route();
			RouteLeg leg = new RouteLeg();
			leg.setDestination(destination.getCode());
			route.addLeg(leg);
			// The direct route is added first and the HON route second. Callers see them in that
			// order.
			routeList.add(route);
			//This route is neighbor->HON->neighbor
			route = new Route();
			leg = new RouteLeg();
			leg.setDestination("HON");
			route.addLeg(leg);
			leg = new RouteLeg();
			leg.setDestination(destination.getCode());
			route.addLeg(leg);
			routeList.add(route); 
		}

		return routeList;
	}
	
}
