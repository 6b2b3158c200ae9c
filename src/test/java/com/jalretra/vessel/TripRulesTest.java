/*
 * Checks the rules applied when a route becomes trips: how long a connection must wait, which legs
 * a barge or ship may serve, how a link merges voyages of one vessel, which arrival a last-call
 * city takes, when vessels calling in China are left out, and that a failed query yields no trips.
 * Most tests go through ItineraryImpl; the failure test drives VSSTripDAO directly on a proxied
 * connection. VCSCTripDAO keeps its China vessel list in a static field, so tests clear it after
 * adding rows that change it.
 */
package com.jalretra.vessel;

import static com.jalretra.vessel.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalretra.vessel.dao.CityDAO;
import com.jalretra.vessel.dao.DBConnection;
import com.jalretra.vessel.dao.vcsc.VCSCRouteDAO;
import com.jalretra.vessel.dao.vcsc.VCSCTripDAO;
import com.jalretra.vessel.dao.vss.VSSTripDAO;
import com.jalretra.vessel.rule.Route;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TripRulesTest {
	private final ItineraryImpl iten = new ItineraryImpl();

	@BeforeEach
	void setUp() throws Exception {
		reset();
	}

	/**
	 * Asserts exactly one trip and returns its voyage string.
	 */
	private static String only(List trips) {
		assertEquals(1, trips.size());
		return ((Trip) trips.get(0)).getVoyageString();
	}

	/** conn, but the query of a route's later step fails, as when the database goes away. */
	private static Connection failingLaterSteps(final Connection conn) {
		// Delegates every call to conn except a prepareStatement whose SQL holds the later-step
		// condition, which throws; unwrapping InvocationTargetException makes delegated failures
		// surface as their own exceptions.
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class },
				(proxy, method, args) -> {
					if (method.getName().equals("prepareStatement")
							&& ((String) args[0]).contains(">= ? and depart.PVIM_ARR_DEP = 'D'")) {
						throw new SQLException("connection lost");
					}
					try {
						return method.invoke(conn, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@Test
	void aFailedLaterStepGivesNoTripsRatherThanUnfinishedOnes() throws Exception {
		// Route rows are VCSC and itinerary rows VSS: the route comes from VCSCRouteDAO,
		// VSSTripDAO reads the KHI->HON barge, and the HON step's query then fails. Both the
		// departure and the arrival search are expected to return nothing rather than a one-leg
		// trip.
		relay(ROUTES);
		call(VSS_ITIN, "WAI", 101, "B", "KHI", "D", at(3), "E", "B", null);
		call(VSS_ITIN, "WAI", 101, "B", "HON", "A", at(4), "E", "B", null);
		Connection conn = DBConnection.getConnection();
		try {
			CityDAO cities = new CityDAO(conn);
			Route route = (Route) new VCSCRouteDAO(conn).getRoutes(cities.getCity("KHI"), cities.getCity("OAK")).get(0);
			Connection failing = failingLaterSteps(conn);

			assertTrue(new VSSTripDAO(failing).getTrips(route, cal(0), cal(30), true).isEmpty());
			assertTrue(new VSSTripDAO(failing).getTripsFromArrival(route, cal(0), cal(30), true).isEmpty());
		} finally {
			DBConnection.closeConnection(conn);
		}
	}

	@Test
	void aConnectionLeavesADayAfterTheArrivalExactlyADayOnlyByArrival() throws Exception {
		relay(ROUTES);
		// The barge reaches HON on day 4; MHI 309 leaves 12 hours later and MHI 310 exactly one
		// day later. Availability is expected to accept neither, while delivery accepts the
		// one-day connection.
		sail("WAI", 101, "B", "KHI", 3, "HON", 4, "B");
		sail("MHI", 309, "E", "HON", 4.5, "OAK", 9, null);
		sail("MHI", 310, "E", "HON", 5, "OAK", 10, null);

		assertTrue(iten.getItineraryForAvailability("KHI", "OAK", cal(0), cal(30)).isEmpty());
		assertEquals("WAI101B,MHI310E", only(iten.getItineraryForDelivery("KHI", "OAK", cal(0), cal(30))));
	}

	@Test
	void bargeLegsServeBargeDirectionsAndShipsTheirOwnDirection() throws Exception {
		relay(ROUTES);
		// SHP is a ship in direction B, BRG a barge heading E and WST a ship heading W; only the
		// barge in direction B and the ship in the route's direction E are expected to be picked.
		sail("SHP", 1, "B", "KHI", 3, "HON", 4, null);
		sail("WAI", 101, "B", "KHI", 3, "HON", 4, "B");
		sail("BRG", 5, "E", "HON", 6, "OAK", 8, "B");
		sail("WST", 6, "W", "HON", 6, "OAK", 9, null);
		sail("MHI", 310, "E", "HON", 6, "OAK", 11, null);

		assertEquals("WAI101B,MHI310E", only(iten.getItineraryForAvailability("KHI", "OAK", cal(0), cal(30))));
	}

	@Test
	void aLinkJoinsTheNextVoyageOfTheSameVesselIntoOneLeg() throws Exception {
		// An L link at HON: LNK 10 arrives on day 8 and its voyage 11 continues to OAK on day 15.
		// OTH is another vessel and LNK 12 another voyage, though both arrive earlier; the
		// expected trip is one GUM->OAK leg under LNK10E arriving on day 15.
		route(ROUTES, "guam", "mainland", "HON", "HAWAII", "L", "E");
		route(ROUTES, "HAWAII", "mainland", null, null, "D", "E");
		sail("LNK", 10, "E", "GUM", 2, "HON", 8, null);
		sail("OTH", 11, "E", "HON", 10, "OAK", 14, null);
		sail("LNK", 12, "E", "HON", 10, "OAK", 14.5, null);
		sail("LNK", 11, "E", "HON", 10, "OAK", 15, null);

		List trips = iten.getItineraryForAvailability("GUM", "OAK", cal(0), cal(30));

		assertEquals("LNK10E", only(trips));
		ItineraryLeg leg = (ItineraryLeg) ((Trip) trips.get(0)).getLegs().get(0);
		assertEquals("GUM", leg.getOrigin());
		assertEquals("OAK", leg.getDest());
		assertEquals(at(15), leg.getArriveDate());
		// a vessel calling in China is left off a link that crosses from Hawaii to the mainland
		call(ITIN, "LNK", 10, "E", "NGB", "A", at(25), "E", null, null);
		setStatic(VCSCTripDAO.class, "chinaVessels", null);
		assertTrue(iten.getItineraryForAvailability("GUM", "OAK", cal(0), cal(30)).isEmpty());
		assertTrue(iten.getItineraryForDelivery("GUM", "OAK", cal(0), cal(30)).isEmpty());
	}

	@Test
	void aLastCallCityTakesTheLatestArrival() throws Exception {
		route(ROUTES, "mainland", "neighbor island", null, null, "D", "W");
		// Each voyage arrives twice, on days 9 and 12: the NAW trip is expected to take day 12 and
		// the KHI trip day 9.
		sail("LHE", 213, "W", "OAK", 2, "NAW", 9, null);
		call(ITIN, "LHE", 213, "W", "NAW", "A", at(12), "E", null, null);
		sail("LHE", 214, "W", "OAK", 3, "KHI", 9, null);
		call(ITIN, "LHE", 214, "W", "KHI", "A", at(12), "E", null, null);

		List naw = iten.getItineraryForAvailability("OAK", "NAW", cal(0), cal(30));
		assertEquals("LHE213W", only(naw));
		assertEquals(at(12).getTime(), ((Trip) naw.get(0)).getArrivalDate().getTimeInMillis());
		List khi = iten.getItineraryForAvailability("OAK", "KHI", cal(0), cal(30));
		assertEquals(at(9).getTime(), ((Trip) khi.get(0)).getArrivalDate().getTimeInMillis());
	}

	@Test
	void vesselsCallingInChinaAreLeftOffMainlandHawaiiLegsUnlessOverridden() throws Exception {
		route(ROUTES, "mainland", "HAWAII", null, null, "D", "W");
		route(ROUTES, "mainland", "guam", null, null, "D", "W");
		// CHV 700 reaches HON, then GUM, then NGB: expected to be dropped from the mainland to
		// HAWAII route but kept for guam.
		sail("CHV", 700, "W", "OAK", 2, "HON", 7, null);
		call(ITIN, "CHV", 700, "W", "GUM", "A", at(15), "E", null, null);
		call(ITIN, "CHV", 700, "W", "NGB", "A", at(25), "E", null, null);

		assertTrue(iten.getItineraryForAvailability("OAK", "HON", cal(0), cal(30)).isEmpty());
		assertEquals("CHV700W", only(iten.getItineraryForAvailability("OAK", "GUM", cal(0), cal(30))));

		// An override row names the vessel in RELAY_PORT and the voyage in RELAY_TYPE; once the
		// cache is cleared the HON trip is expected back.
		sql("insert into VCSCMGR.CAS_VESSEL_ROUTE_MZ (ORIGIN, RELAY_PORT, RELAY_TYPE) values ('CHINAOVERRIDE', ?, ?)", "CHV", "700");
		setStatic(VCSCTripDAO.class, "chinaVessels", null);
		assertEquals("CHV700W", only(iten.getItineraryForAvailability("OAK", "HON", cal(0), cal(30))));
	}
}
