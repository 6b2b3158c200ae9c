/*
 * Builds City objects from rows of the neq_city table and keeps them in a static map shared by
 * every instance. Each row is put into one region by a fixed order of code checks and flag
 * columns. It is then marked as having a private route when the RouteDAO from DAOFactory, on the
 * same connection, reports one. getCity serves cities from the map and falls back to a single-row
 * query, while getPortCities reads every port city and refreshes their map entries.
 */
package com.jalretra.vessel.dao;

import com.jalretra.vessel.vo.City;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class CityDAO extends BaseDAO {
	/**
	 * Columns are read by position, so the indexes 1 to 10 used when classifying depend on this
	 * column order; the single placeholder takes the city code.
	 */
	private static String select = "select city_code, city_mainland_flag, city_neighbor_flag, city_hawaiian_flag, city_mid_pac_flag, "
			+ "city_guam_flag, city_guan_o1_flag, city_far_east_flag, city_alaska_flg, city_pr_rico_flg from neq_city where city_code = ?";
	private static String selectAll = "select city_code, city_mainland_flag, city_neighbor_flag, city_hawaiian_flag, city_mid_pac_flag, "
			+ "city_guam_flag, city_guan_o1_flag, city_far_east_flag, city_alaska_flg, city_pr_rico_flg from neq_city";
	/**
	 * Same ten columns in the same order, plus city_name at index 11, limited to rows whose port
	 * flag is 'Y'.
	 */
	private static String selectPort = "select city_code, city_mainland_flag, city_neighbor_flag, city_hawaiian_flag, city_mid_pac_flag, "
			+ "city_guam_flag, city_guan_o1_flag, city_far_east_flag, city_alaska_flg, city_pr_rico_flg, city_name from neq_city where CITY_PORT_FLAG = 'Y'";
	private static final Logger logger = Logger.getLogger(CityDAO.class);
	/**
	 * Static, so a city cached through one connection is returned to every CityDAO; getPortCities
	 * also writes here, replacing earlier entries for the same codes.
	 */
	private static HashMap cityMap = new HashMap();

	public CityDAO(Connection conn) {
		super();
		this.conn = conn;
	}

	/**
	 * Queries only on a miss or when the cached City reports it is not valid; the result is cached
	 * even when no row matched, in which case only its code was set by getCitySQL.
	 */
	public City getCity(String cityCode) {
		City city = (City) cityMap.get(cityCode);
		if (city == null || !city.isValid()) {
			city = this.getCitySQL(cityCode);
			cityMap.put(cityCode, city);
		}
		return city;
	}
	
	/**
	 * The commit applies to everything pending on this connection, not just this update; the
	 * statement is closed even if execute throws.
	 */
	public void update62() throws Exception {
		String sql = "update CAS_VESSEL_ROUTE_MZ set node_type = 'L' where route_id = 62";
		Statement s = this.conn.createStatement();
		try {
			s.execute(sql);
			
			this.conn.commit();
		} finally {
			s.close();
		}
	}
	
	

	@SuppressWarnings("unchecked")
	private static synchronized void loadCities(CityDAO dao) {
		PreparedStatement pstmt = null;
		RouteDAO routeDao = DAOFactory.getRouteDAO(dao.conn);
		ResultSet rs = null;
		cityMap = new HashMap();
		try {
			pstmt = dao.conn.prepareStatement(selectAll);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				City city = new City();
				String cityCode = rs.getString(1);
				city.setCode(cityCode);
				city.setFarEast(false);
				// The order is fixed: the first test that matches sets one region and the rest are
				// skipped. LAX and LGB, then SPN, win over any flag column. Column 7 is tested
				// before column 6, so a row flagged in both becomes Micronesia or GuamOI, never
				// Guam. A null flag column makes equalsIgnoreCase throw, which ends the read
				// through the catch below.
				if (cityCode.equalsIgnoreCase("LAX")|| cityCode.equalsIgnoreCase("LGB")){
					city.setLax(true);
				}
				else if (cityCode.equalsIgnoreCase("SPN")){
					city.setSpn(true);
				}
				else if (rs.getString(2).equalsIgnoreCase("Y")) {
					city.setMainland(true);
				} else if (rs.getString(3).equalsIgnoreCase("Y")) {
					city.setNeighborIsland(true);
				} else if (rs.getString(4).equalsIgnoreCase("Y")) {
					city.setHawaiian(true);
				} else if (rs.getString(5).equalsIgnoreCase("Y")) {
					city.setMidPac(true);
				} else if (rs.getString(7).equalsIgnoreCase("Y")) {
					if (City.MicronesiaCities.contains(cityCode)){
						city.setMicronesia(true);
					}else{
						city.setGuamOI(true);
					}
				} else if (rs.getString(6).equalsIgnoreCase("Y")) {
					city.setGuam(true);
				} else if (rs.getString(8).equalsIgnoreCase("Y")) {
					city.setFarEast(true);
				} else if (rs.getString(9).equalsIgnoreCase("Y")) {
					city.setAlaska(true);
				} else if (rs.getString(10).equalsIgnoreCase("Y")) {
					city.setPuertoRico(true);
				}
				if (routeDao.hasPrivateRoute(city)){
					city.setPrivateRoute();
				}
				cityMap.put(cityCode, city);
			}
		} catch (Exception e) {
			logger.error("Could not get city map", e);
		} finally {
			dao.close(rs);
			dao.close(pstmt);
		}
	}

	@SuppressWarnings("unchecked")
	private City getCitySQL(String cityCode) {
		RouteDAO routeDao = DAOFactory.getRouteDAO(this.conn);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		City city = new City();
		city.setCode(cityCode);
		try {
			pstmt = this.conn.prepareStatement(select);
			pstmt.setString(1, cityCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				city.setFarEast(false);
				if (cityCode.equalsIgnoreCase("LAX")|| cityCode.equalsIgnoreCase("LGB")){
					city.setLax(true);
				}
				else if (cityCode.equalsIgnoreCase("SPN")){
					city.setSpn(true);
				}
				else if (rs.getString(2).equalsIgnoreCase("Y")) {
					city.setMainland(true);
				} else if (rs.getString(3).equalsIgnoreCase("Y")) {
					city.setNeighborIsland(true);
				} else if (rs.getString(4).equalsIgnoreCase("Y")) {
					city.setHawaiian(true);
				} else if (rs.getString(5).equalsIgnoreCase("Y")) {
					city.setMidPac(true);
				} else if (rs.getString(7).equalsIgnoreCase("Y")) {
					if (City.MicronesiaCities.contains(cityCode)){
						city.setMicronesia(true);
					}else{
						city.setGuamOI(true);
					}
				} else if (rs.getString(6).equalsIgnoreCase("Y")) {
					city.setGuam(true);
				} else if (rs.getString(8).equalsIgnoreCase("Y")) {
					city.setFarEast(true);
				} else if (rs.getString(9).equalsIgnoreCase("Y")) {
					city.setAlaska(true);
				} else if (rs.getString(10).equalsIgnoreCase("Y")) {
					city.setPuertoRico(true);
				}
				if (routeDao.hasPrivateRoute(city)){
					city.setPrivateRoute();
				}
			}
		} catch (Exception e) {
			logger.error("Could not get city " + cityCode, e);
		} finally {
			this.close(rs);
			this.close(pstmt);
		}
		return city;
	}
	
	/**
	 * Returns port cities classified with the same order as the other readers; on error, it
	 * returns the cities read before the failure.
	 */
	public List getPortCities() {
		RouteDAO routeDao = DAOFactory.getRouteDAO(this.conn);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List cityList = new ArrayList();
		try {
			pstmt = this.conn.prepareStatement(selectPort);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				City city = new City();
				String cityCode = rs.getString(1);
				city.setCode(cityCode);
				// Only this reader sets the name, so map entries written here carry a name that
				// entries from getCitySQL do not.
				city.setName(rs.getString(11));
				city.setFarEast(false);
				if (cityCode.equalsIgnoreCase("LAX")|| cityCode.equalsIgnoreCase("LGB")){
					city.setLax(true);
				}
				else if (cityCode.equalsIgnoreCase("SPN")){
					city.setSpn(true);
				}
				else if (rs.getString(2).equalsIgnoreCase("Y")) {
					city.setMainland(true);
				} else if (rs.getString(3).equalsIgnoreCase("Y")) {
					city.setNeighborIsland(true);
				} else if (rs.getString(4).equalsIgnoreCase("Y")) {
					city.setHawaiian(true);
				} else if (rs.getString(5).equalsIgnoreCase("Y")) {
					city.setMidPac(true);
				} else if (rs.getString(7).equalsIgnoreCase("Y")) {
					if (City.MicronesiaCities.contains(cityCode)){
						city.setMicronesia(true);
					}else{
						city.setGuamOI(true);
					}
				} else if (rs.getString(6).equalsIgnoreCase("Y")) {
					city.setGuam(true);
				} else if (rs.getString(8).equalsIgnoreCase("Y")) {
					city.setFarEast(true);
				} else if (rs.getString(9).equalsIgnoreCase("Y")) {
					city.setAlaska(true);
				} else if (rs.getString(10).equalsIgnoreCase("Y")) {
					city.setPuertoRico(true);
				} else {
					// Rows matching no region are neither listed nor cached, and get no
					// private-route check.
					continue;
				}
				if (routeDao.hasPrivateRoute(city)){
					city.setPrivateRoute();
				}
				cityMap.put(cityCode, city);
				cityList.add(city);
			}
		} catch (Exception e) {
			logger.error("Could not get city map", e);
		} finally {
			this.close(rs);
			this.close(pstmt);
		}		
		return cityList;
	}
}
