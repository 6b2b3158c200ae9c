package com.jalretra.vessel.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class holds the route information for an origin and destination. 
 * There is no limit on the number of RouteLegs.
 *
 */
public class Route {
	/**
	 * Holds RouteLeg objects only. toString casts every element to RouteLeg, so any other type
	 * added through getLegs fails there.
	 */
	List legs = new ArrayList();

	public List getLegs() {
		return legs;
	}

	public void addLeg(RouteLeg leg) {
		legs.add(leg);
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		if (legs.size() == 0)
			return "No Route";
		// The origin is not stored in a leg, so the text starts at the first stop. Legs to HON
		// then KHI print as "HON->KHI".
		buf.append(((RouteLeg)legs.get(0)).getDestination());
		for (int i=1; i < legs.size(); i++) {
			buf.append("->");
			buf.append(((RouteLeg)legs.get(i)).getDestination());
		}
		return buf.toString();
	}
}
