/*
 * Exercises the DAO, rule and value classes directly against the in-memory test database. Before
 * each test Fixture.reset empties the tables and static caches and reloads the usual cities, and
 * only then is conn opened; tearDown closes it through DBConnection. Rows are seeded through
 * Fixture's own DriverManager connections, which JDBC opens in auto-commit, so the DAOs reading
 * through conn see them.
 */
package com.jalretra.vessel;

import static com.jalretra.vessel.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalretra.vessel.dao.CityDAO;
import com.jalretra.vessel.dao.DBConnection;
import com.jalretra.vessel.dao.RouteDAO;
import com.jalretra.vessel.dao.TripDAOOld;
import com.jalretra.vessel.dao.vcsc.VCSCRouteDAO;
import com.jalretra.vessel.dao.vss.VSSRouteDAO;
import com.jalretra.vessel.rule.Route;
import com.jalretra.vessel.rule.RouteLeg;
import com.jalretra.vessel.rule.RouteTable;
import com.jalretra.vessel.vo.City;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DaoTest {
	/**
	 * Opened by the no-argument getConnection, which the auto-commit test shows is not in
	 * auto-commit; every DAO in a test shares it.
	 */
	private Connection conn;

	@BeforeEach
	void setUp() throws Exception {
		// Reset comes first so that CityDAO's static city cache, emptied here, refills only from
		// this test's rows.
		reset();
		conn = DBConnection.getConnection();
	}

	@AfterEach
	void tearDown() {
		DBConnection.closeConnection(conn);
	}

	private City city(String code) {
		return new CityDAO(conn).getCity(code);
	}

	private static RouteLeg leg(String destination, String direction) {
		RouteLeg leg = new RouteLeg();
		leg.setDestination(destination);
		leg.setDirection(direction);
		return leg;
	}

	@Test
	void oldTripDaoJoinsTheWholeRouteInOneQuery() throws Exception {
		sail("MNA", 501, "W", "OAK", 5, "HON", 10, null);
		sail("MNA", 501, "W", "HON", 12, "GUM", 20, null);
		sail("XYZ", 7, "E", "OAK", 5, "HON", 11, null);
		sail("XYZ", 7, "E", "HON", 13, "GUM", 21, null);
		Route route = new Route();
		// The origin leg has no direction and the HON and GUM legs ask for W, so XYZ 7, sailing E
		// over the same ports, is expected to be left out and only MNA 501's two hops join into
		// one trip.
		route.addLeg(leg("OAK", null));
		route.addLeg(leg("HON", "W"));
		route.addLeg(leg("GUM", "W"));

		List trips = new TripDAOOld(conn).getTrips(route, cal(0), cal(30));

		assertEquals(1, trips.size());
		Trip trip = (Trip) trips.get(0);
		// One entry per leg, vessel then voyage then direction, joined by commas. Departure comes
		// from the OAK call on day 5 and arrival from the GUM call on day 20.
		assertEquals("MNA501W,MNA501W", trip.getVoyageString());
		assertEquals(at(5).getTime(), trip.getDepartureDate().getTimeInMillis());
		assertEquals(at(20).getTime(), trip.getArrivalDate().getTimeInMillis());
	}

	@Test
	void aClonedLegKeepsItsBargeFlag() throws Exception {
		ItineraryLeg leg = new ItineraryLeg();
		leg.setBarge(true);

		assertTrue(((ItineraryLeg) leg.clone()).isBarge());
	}

	@Test
	void aConnectionAskedForWithAutoCommitHasIt() throws Exception {
		Connection auto = DBConnection.getConnection(true);
		try {
			assertTrue(auto.getAutoCommit());
			assertFalse(conn.getAutoCommit());
		} finally {
			DBConnection.closeConnection(auto);
		}
	}

	@Test
	void update62MakesRoute62ALink() throws Exception {
		// Route 61 is a control row: update62 is expected to change NODE_TYPE only where ROUTE_ID
		// is 62.
		sql("insert into VCSCMGR.CAS_VESSEL_ROUTE_MZ (ROUTE_ID, NODE_TYPE) values (62, 'R')");
		sql("insert into VCSCMGR.CAS_VESSEL_ROUTE_MZ (ROUTE_ID, NODE_TYPE) values (61, 'R')");

		new CityDAO(conn).update62();

		assertEquals("L", query("select NODE_TYPE from VCSCMGR.CAS_VESSEL_ROUTE_MZ where ROUTE_ID = 62"));
		assertEquals("R", query("select NODE_TYPE from VCSCMGR.CAS_VESSEL_ROUTE_MZ where ROUTE_ID = 61"));
	}

	@Test
	void routeTableRoutesNeighborIslandsDirectAndThroughHon() {
		List routes = new RouteTable().getRoute(city("HIL"), city("KHI"));

		assertEquals(2, routes.size());
		assertEquals("KHI", routes.get(0).toString());
		assertEquals("HON->KHI", routes.get(1).toString());
		assertTrue(new RouteTable().getRoute(city("HON"), city("HON")).isEmpty());
	}

	@Test
	void vcscRoutesResolveMainlandDirectionsOffsetsAndHops() throws Exception {
		// The mainland row relays at HON with direction M; the HAWAII row has node O. The relay
		// leg is expected to take W from the OAK->GUM mainland direction row, and the O node to
		// become a D link whose SQL modifier requires an offset entry.
		route(ROUTES, "mainland", "guam", "HON", "HAWAII", "R", "M");
		route(ROUTES, "HAWAII", "guam", null, null, "O", "W");
		sql("insert into VCSCMGR.MAINLAND_ORIGIN_DEST_DIRECTION values ('OAK', 'GUM', 'W')");
		RouteDAO dao = new VCSCRouteDAO(conn);

		List routes = dao.getRoutes(city("OAK"), city("GUM"));
		assertEquals(1, routes.size());
		Route route = (Route) routes.get(0);
		assertEquals("OAK->HON->GUM", route.toString());
		RouteLeg relay = (RouteLeg) route.getLegs().get(1);
		assertEquals("R", relay.getLinkType());
		assertEquals("W", relay.getDirection());
		RouteLeg offset = (RouteLeg) route.getLegs().get(2);
		assertEquals("D", offset.getLinkType());
		assertEquals(" and arrive.PVIM_OFFSET_ENTRY = 'Y' ", offset.getSqlModifier());
		// no mainland direction for SEA->GUM: the route is dropped
		assertTrue(dao.getRoutes(city("SEA"), city("GUM")).isEmpty());

		// Turns the HAWAII row into a relay through SPN and adds an SPN->guam row, giving three
		// hops from KHI.
		route(ROUTES, "neighbor island", "guam", "HON", "HAWAII", "R", "B");
		sql("update VCSCMGR.CAS_VESSEL_ROUTE_MZ set NODE_TYPE = 'R', RELAY_PORT = 'SPN', RELAY_TYPE = 'SPN'"
				+ " where ORIGIN = 'HAWAII'");
		route(ROUTES, "SPN", "guam", null, null, "D", "W");
		assertEquals("KHI->HON->SPN->GUM", dao.getRoutes(city("KHI"), city("GUM")).get(0).toString());
		// a fourth hop is refused, and no unfinished route comes back
		sql("update VCSCMGR.CAS_VESSEL_ROUTE_MZ set NODE_TYPE = 'R' where ORIGIN = 'SPN'");
		assertTrue(dao.getRoutes(city("KHI"), city("GUM")).isEmpty());
	}

	@Test
	void vssRoutesEndAtTheRelayPortOnAnFLink() throws Exception {
		// The neighbor island row is an F link, so a route from KHI ends at its relay port HON;
		// from HON, the HAWAII row relays to SEA and the mainland row finishes at OAK.
		route(VSS_ROUTES, "neighbor island", "mainland", "HON", "HAWAII", "F", "B");
		route(VSS_ROUTES, "HAWAII", "mainland", "SEA", "mainland", "R", "E");
		route(VSS_ROUTES, "mainland", "mainland", null, null, "D", "N");
		RouteDAO dao = new VSSRouteDAO(conn);

		List routes = dao.getRoutes(city("KHI"), city("OAK"));
		assertEquals(1, routes.size());
		assertEquals("KHI->HON", routes.get(0).toString());
		assertEquals("HON->SEA->OAK", dao.getRoutes(city("HON"), city("OAK")).get(0).toString());
	}

	@Test
	void citiesAreClassifiedByCodeThenByFlag() throws Exception {
		// Qualified because this class's own city(String) hides the statically imported
		// Fixture.city.
		Fixture.city("LAX", "CITY_MAINLAND_FLAG");
		Fixture.city("LGB", "CITY_MAINLAND_FLAG");
		Fixture.city("SPN", "CITY_GUAM_FLAG");
		Fixture.city("KMI", "CITY_GUAN_O1_FLAG");
		Fixture.city("YAP", "CITY_GUAN_O1_FLAG");
		Fixture.city("NGB", "CITY_FAR_EAST_FLAG");
		// PVT is flagged mainland but has a route row of its own, so it is expected to be a
		// private route whose direction type is its code.
		Fixture.city("PVT", "CITY_MAINLAND_FLAG");
		route(ROUTES, "PVT", "guam", null, null, "D", "W");

		City lax = city("LAX");
		assertTrue(lax.isLax() && !lax.isMainland());
		assertEquals("LAX", lax.getType());
		assertEquals("mainland", lax.getDirectionType());
		assertEquals("LAX", city("LGB").getType());
		assertTrue(city("SPN").isSpn());
		assertEquals("guamO.I", city("SPN").getDirectionType());
		assertTrue(city("KMI").isMicronesia());
		assertEquals("guamO.I", city("YAP").getType());
		assertEquals("china", city("NGB").getType());
		assertEquals("far east", city("NGB").getDirectionType());
		assertEquals("hawaii", city("HON").getDirectionType());
		City pvt = city("PVT");
		assertTrue(pvt.getPrivateRoute());
		assertEquals("PVT", pvt.getDirectionType());
		assertEquals("mainland", city("OAK").getDirectionType());
	}
}
