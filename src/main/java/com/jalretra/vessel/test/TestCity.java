/*
 * Opens a database connection, looks up two cities by code through CityDAO and prints each code
 * with its neighbor-island flag, closing the connection afterwards.
 */
package com.jalretra.vessel.test;

import com.jalretra.vessel.dao.CityDAO;
import com.jalretra.vessel.dao.DBConnection;
import com.jalretra.vessel.vo.City;

import java.sql.Connection;

/**
 * test the connecting to CityDAO
 *
 */
public class TestCity {
	public static void main(String[] args) {
		Connection conn = null;
		try {
			conn = DBConnection.getConnection();
			CityDAO dao = new CityDAO(conn);
			City city = dao.getCity("HIL");
			System.out.println("City="+city.getCode() + " " + city.isNeighborIsland());
			city = dao.getCity("OAK");
			System.out.println("City="+city.getCode() + " " + city.isNeighborIsland());
		}catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs even when a lookup throws, so the connection is always handed back; conn is
			// still null here if getConnection itself threw.
			DBConnection.closeConnection(conn);
		}
	}
			
		 
	}
