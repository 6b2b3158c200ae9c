package com.jalretra.vessel;

import com.jalretra.vessel.dao.CityDAO;
import com.jalretra.vessel.dao.DBConnection;
import com.jalretra.vessel.dao.vcsc.VCSCTripDAO;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;

/**
 * The tests' rows in the in-memory database that test itinerary.properties names. Dates count in
 * days from today's midnight.
 */
public class Fixture {
	static final String ITIN = "VCSCMGR.PF_VVD_ITN_JALRETRA";
	static final String VSS_ITIN = "VSSMGR.VSS_VESSEL_ITIN_MT";
	static final String ROUTES = "VCSCMGR.CAS_VESSEL_ROUTE_MZ";
	static final String VSS_ROUTES = "VSSMGR.VSS_VESSEL_ROUTE_MZ";
	private static final String[] TABLES = { ITIN, VSS_ITIN, ROUTES, VSS_ROUTES, "VCSCMGR.NEQ_CITY",
			"VCSCMGR.MAINLAND_ORIGIN_DEST_DIRECTION", "VCSCMGR.ORIGIN_DEST_DIRECTION_LOOKUP" };

	interface Body {
		void run() throws Exception;
	}

	/** Empties every table and the DAOs' static caches, and loads the usual cities. */
	static void reset() throws Exception {
		for (String table : TABLES) {
			sql("delete from " + table);
		}
		setStatic(CityDAO.class, "cityMap", new HashMap());
		setStatic(VCSCTripDAO.class, "chinaVessels", null);
		city("OAK", "CITY_MAINLAND_FLAG");
		city("SEA", "CITY_MAINLAND_FLAG");
		city("HON", "CITY_HAWAIIAN_FLAG");
		city("KHI", "CITY_NEIGHBOR_FLAG");
		city("HIL", "CITY_NEIGHBOR_FLAG");
		city("NAW", "CITY_NEIGHBOR_FLAG");
		city("GUM", "CITY_GUAM_FLAG");
	}

	static void sql(String sql, Object... params) throws Exception {
		Connection conn = DriverManager.getConnection(DBConnection.getProperty("DBUrl"), "sa", "");
		try {
			PreparedStatement pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}
			pstmt.execute();
		} finally {
			conn.close();
		}
	}

	static String query(String sql) throws Exception {
		Connection conn = DriverManager.getConnection(DBConnection.getProperty("DBUrl"), "sa", "");
		try {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			rs.next();
			return rs.getString(1);
		} finally {
			conn.close();
		}
	}

	/** A port city with one region flag set. */
	static void city(String code, String flagColumn) throws Exception {
		sql("insert into VCSCMGR.NEQ_CITY (CITY_CODE, CITY_NAME, CITY_PORT_FLAG, " + flagColumn
				+ ") values (?, ?, 'Y', 'Y')", code, code + " port");
	}

	static void route(String table, String origin, String dest, String relayPort, String relayType,
			String node, String direction) throws Exception {
		sql("insert into " + table + " (ORIGIN, DESTINATION, RELAY_PORT, RELAY_TYPE, NODE_TYPE, DIRECTION, ROUTE_FLAG)"
				+ " values (?, ?, ?, ?, ?, ?, 'Y')", origin, dest, relayPort, relayType, node, direction);
	}

	/** A bookable, estimated call: arrDep is A or D, barge B or null, offset Y or null. */
	static void call(String table, String vessel, int voyage, String dir, String city, String arrDep,
			Timestamp when, String actual, String barge, String offset) throws Exception {
		String booking = table.equals(VSS_ITIN) ? "PVIM_GATES_BOOKING_FLAG" : "PVIM_BKNG_FLAG";
		sql("insert into " + table + " (PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_TRADE, PVIM_CITY, PVIM_CITY_LEG,"
				+ " PVIM_ARR_DEP, PVIM_ARR_DEP_DATE, " + booking + ", PVIM_ACTUAL_EST_IND, PVIM_LH_BARGE_IND, PVIM_OFFSET_ENTRY)"
				+ " values (?, ?, ?, 'T', ?, ?, ?, ?, 'Y', ?, ?, ?)",
				vessel, voyage, dir, city, city, arrDep, when, actual, barge, offset);
	}

	/** One sailing of the VCSC schedule from origin to dest, estimated, not an offset entry. */
	static void sail(String vessel, int voyage, String dir, String origin, double depart, String dest,
			double arrive, String barge) throws Exception {
		call(ITIN, vessel, voyage, dir, origin, "D", at(depart), "E", barge, null);
		call(ITIN, vessel, voyage, dir, dest, "A", at(arrive), "E", barge, null);
	}

	/** KHI->OAK: neighbor island by barge to the HON relay, then a ship eastbound. */
	static void relay(String routes) throws Exception {
		route(routes, "neighbor island", "mainland", "HON", "HAWAII", "R", "B");
		route(routes, "HAWAII", "mainland", null, null, "D", "E");
	}

	/** The relay route with one barge WAI 101 KHI->HON and one ship MHI 310 HON->OAK. */
	static void relaySailings() throws Exception {
		relay(ROUTES);
		sail("WAI", 101, "B", "KHI", 3, "HON", 4, "B");
		sail("MHI", 310, "E", "HON", 6, "OAK", 11, null);
	}

	static Timestamp at(double days) {
		return Timestamp.valueOf(LocalDate.now().atStartOfDay().plusMinutes(Math.round(days * 1440)));
	}

	static Calendar cal(double days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(at(days));
		return cal;
	}

	static void setStatic(Class type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Sets a loaded itinerary property, returning the old value. */
	static String setProperty(String key, String value) throws Exception {
		Field field = DBConnection.class.getDeclaredField("m_dbProps");
		field.setAccessible(true);
		return (String) ((Properties) field.get(null)).setProperty(key, value);
	}

	/** What body prints on System.out. */
	static String stdout(Body body) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			body.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
}
