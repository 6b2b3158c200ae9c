/*
 * Route lookups between cities; CityDAO relies on hasPrivateRoute when classifying.
 */
package com.jalretra.vessel.dao;

import com.jalretra.vessel.vo.City;

import java.util.List;

public interface RouteDAO {
	
	boolean hasPrivateRoute(City city);
	List getRoutes(City origin, City destination);
}
