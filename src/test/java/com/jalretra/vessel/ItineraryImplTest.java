/*
 * Tests ItineraryImpl's public queries end to end on the in-memory database. Each test resets the
 * fixture, seeds route, itinerary and city rows, then calls iten. Availability searches select
 * trips departing inside the window and delivery searches trips arriving inside it; vessel-voyage,
 * direction, port and city lookups are checked alongside. Two tests change static DBConnection
 * state by reflection, the backend type and test mode, and restore it in a finally block.
 */
package com.jalretra.vessel;

import static com.jalretra.vessel.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalretra.vessel.dao.DBConnection;
import com.jalretra.vessel.vo.City;
import com.jalretra.vessel.vo.Trip;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItineraryImplTest {
	private final ItineraryImpl iten = new ItineraryImpl();

	@BeforeEach
	void setUp() throws Exception {
		reset();
	}

	/**
	 * Reduces trips to their voyage strings so one assertEquals checks both which trips came back
	 * and their order.
	 */
	private static List<String> voyages(List trips) {
		List<String> result = new ArrayList<String>();
		for (Iterator iter = trips.iterator(); iter.hasNext();) {
			result.add(((Trip) iter.next()).getVoyageString());
		}
		return result;
	}

	/**
	 * Departures on days 5, 10 and 6, arrivals on 19, 40 and 20: all three depart inside a 0 to 30
	 * window, but MNA 502 arrives after it.
	 */
	private static void guamSailings() throws Exception {
		route(ROUTES, "mainland", "guam", null, null, "D", "W");
		sail("MNA", 501, "W", "OAK", 5, "GUM", 19, null);
		sail("MNA", 502, "W", "OAK", 10, "GUM", 40, null);
		sail("XYZ", 7, "W", "OAK", 6, "GUM", 20, null);
	}

	@Test
	void availabilityCrossesTheHonRelayByBargeThenShip() throws Exception {
		relaySailings();

		// Barge WAI 101 reaches the HON relay on day 4 and ship MHI 310 leaves on day 6, arriving
		// at OAK on day 11, which becomes the trip's arrival.
		List trips = iten.getItineraryForAvailability("KHI", "OAK", cal(0), cal(30));

		assertEquals(1, trips.size());
		Trip trip = (Trip) trips.get(0);
		assertEquals("WAI101B,MHI310E", trip.getVoyageString());
		assertEquals("KHI", trip.getOrigin());
		assertEquals("OAK", trip.getDest());
		assertEquals(at(11).getTime(), trip.getArrivalDate().getTimeInMillis());
	}

	@Test
	void deliverySelectsByArrivalInTheWindow() throws Exception {
		guamSailings();

		assertEquals(3, iten.getItineraryForAvailability("OAK", "GUM", cal(0), cal(30)).size());
		// Delivery keeps the two arrivals inside the window, MNA 501 on day 19 before XYZ 7 on day
		// 20.
		assertEquals(Arrays.asList("MNA501W", "XYZ7W"),
				voyages(iten.getItineraryForDelivery("OAK", "GUM", cal(0), cal(30))));
	}

	@Test
	void vesselVoyageZeroMatchesEveryVoyageOfTheVessel() throws Exception {
		guamSailings();

		// Voyage 0 matches any voyage of the vessel; an unknown vessel gives an empty list rather
		// than an exception.
		assertEquals(Arrays.asList("MNA501W", "MNA502W"), voyages(iten.getItineraryForVV("OAK", "GUM", "MNA", 0)));
		assertEquals(Arrays.asList("MNA502W"), voyages(iten.getItineraryForVV("OAK", "GUM", "MNA", 502)));
		assertTrue(iten.getItineraryForVV("OAK", "GUM", "NONE", 0).isEmpty());
	}

	@Test
	void historicalVesselVoyageFindsAPastVoyage() throws Exception {
		route(ROUTES, "mainland", "guam", null, null, "D", "W");
		// Calls 60 and 45 days in the past, marked actual: the plain vessel-voyage search misses
		// them and only the historical variant finds the voyage.
		call(ITIN, "MNA", 400, "W", "OAK", "D", at(-60), "A", null, null);
		call(ITIN, "MNA", 400, "W", "GUM", "A", at(-45), "A", null, null);

		assertTrue(iten.getItineraryForVV("OAK", "GUM", "MNA", 400).isEmpty());
		assertEquals(Arrays.asList("MNA400W"), voyages(iten.getItineraryForVVWithHistoricalVV("OAK", "GUM", "MNA", 400)));
	}

	@Test
	void firstVesselVoyageKeepsOnlyTripsWhoseFirstLegIsIt() throws Exception {
		relaySailings();

		// WAI 101 is the trip's first leg and MHI 310 its second, so only the first-leg search
		// tells them apart.
		assertEquals(1, iten.getItineraryForFirstVV("KHI", "OAK", "WAI", 101).size());
		assertEquals(1, iten.getItineraryForVV("KHI", "OAK", "MHI", 310).size());
		assertTrue(iten.getItineraryForFirstVV("KHI", "OAK", "MHI", 310).isEmpty());
	}

	@Test
	void directionComesFromTheMainlandTableIslandPairsOrTheTypeLookup() throws Exception {
		// The lookup row for hawaii to neighbor island says X, yet HON->KHI is expected to give B,
		// so island pairs are settled before the type lookup; GUM->OAK matches no row and gives
		// N/A.
		sql("insert into VCSCMGR.MAINLAND_ORIGIN_DEST_DIRECTION values ('OAK', 'SEA', 'N')");
		sql("insert into VCSCMGR.ORIGIN_DEST_DIRECTION_LOOKUP values ('mainland', 'guam', 'W')");
		sql("insert into VCSCMGR.ORIGIN_DEST_DIRECTION_LOOKUP values ('hawaii', 'neighbor island', 'X')");

		assertEquals("N", iten.getDirection("OAK", "SEA"));
		assertEquals("B", iten.getDirection("KHI", "HON"));
		assertEquals("B", iten.getDirection("HON", "KHI"));
		assertEquals("B", iten.getDirection("KHI", "HIL"));
		assertEquals("W", iten.getDirection("OAK", "GUM"));
		assertEquals("N/A", iten.getDirection("GUM", "OAK"));
	}

	@Test
	void versionIsTheConfiguredProperty() {
		assertEquals("test-version", iten.getVersion());
	}

	@Test
	void withoutItineraryPropertiesTheBackendIsVcsc() throws Exception {
		// Defines a second copy of DBConnection in a child loader whose getResource hides
		// itinerary.properties. Every other class is delegated to the parent, and Class.forName
		// with initialize true runs the copy's static setup, expected to fall back to the VCSC
		// backend.
		final ClassLoader parent = DBConnection.class.getClassLoader();
		final String name = DBConnection.class.getName();
		// DBConnection loaded anew, by a class loader that has no itinerary.properties
		ClassLoader noProperties = new ClassLoader(parent) {
			@Override
			public URL getResource(String resource) {
				return resource.equals("itinerary.properties") ? null : super.getResource(resource);
			}

			@Override
			protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
				if (!className.equals(name)) {
					return super.loadClass(className, resolve);
				}
				try {
					// The bytes are read through a file path, so the class must be a plain file;
					// any failure surfaces as ClassNotFoundException.
					byte[] code = Files.readAllBytes(Paths.get(parent.getResource(name.replace('.', '/') + ".class").toURI()));
					return defineClass(name, code, 0, code.length);
				} catch (Exception e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};

		Class<?> loaded = Class.forName(name, true, noProperties);
		assertEquals("VCSC", loaded.getMethod("getItineraryType").invoke(null));
	}

	@Test
	void validatePortFindsOnlyACallOfThatKind() throws Exception {
		// A single arrival call, so asking for a departure of the same vessel, voyage and
		// direction must fail.
		call(ITIN, "HAL", 206, "C", "NAW", "A", at(15), "E", null, null);

		assertTrue(iten.validatePort("NAW", PortCallType.ARRIVAL, "HAL", 206, "C"));
		assertFalse(iten.validatePort("NAW", PortCallType.DEPARTUE, "HAL", 206, "C"));
	}

	@Test
	void portCitiesAreThePortRowsWithARegion() throws Exception {
		// DEN is not a port and XXX has no region flag, so neither is listed; each listed name is
		// the code plus " port", as Fixture.city writes it.
		sql("insert into VCSCMGR.NEQ_CITY (CITY_CODE, CITY_NAME, CITY_PORT_FLAG, CITY_MAINLAND_FLAG) values ('DEN', 'DENVER', 'N', 'Y')");
		sql("insert into VCSCMGR.NEQ_CITY (CITY_CODE, CITY_NAME, CITY_PORT_FLAG) values ('XXX', 'NOWHERE', 'Y')");

		List cities = iten.getPortCities();

		List<String> codes = new ArrayList<String>();
		for (Iterator iter = cities.iterator(); iter.hasNext();) {
			City city = (City) iter.next();
			codes.add(city.getCode());
			assertEquals(city.getCode() + " port", city.getName());
		}
		Collections.sort(codes);
		assertEquals(Arrays.asList("GUM", "HIL", "HON", "KHI", "NAW", "OAK", "SEA"), codes);
	}

	@Test
	void theVssBackendReadsTheVssTables() throws Exception {
		// The rows exist only in the VSS tables, so the default VCSC backend finds nothing.
		// Switching the loaded type property to VSS makes the same calls read them; restoring it
		// in finally keeps later tests on VCSC.
		relay(VSS_ROUTES);
		call(VSS_ITIN, "WAI", 101, "B", "KHI", "D", at(3), "E", "B", null);
		call(VSS_ITIN, "WAI", 101, "B", "HON", "A", at(4), "E", "B", null);
		call(VSS_ITIN, "MHI", 310, "E", "HON", "D", at(6), "E", null, null);
		call(VSS_ITIN, "MHI", 310, "E", "OAK", "A", at(11), "E", null, null);
		call(VSS_ITIN, "HAL", 206, "C", "NAW", "A", at(15), "E", null, null);

		assertTrue(iten.getItineraryForAvailability("KHI", "OAK", cal(0), cal(30)).isEmpty());
		String old = setProperty("type", "VSS");
		try {
			assertEquals(Arrays.asList("WAI101B,MHI310E"),
					voyages(iten.getItineraryForAvailability("KHI", "OAK", cal(0), cal(30))));
			assertTrue(iten.validatePort("NAW", PortCallType.ARRIVAL, "HAL", 206, "C"));
		} finally {
			setProperty("type", old);
		}
	}

	@Test
	void duplicateTripsAreRemovedAndTheRestComeInArrivalOrder() throws Exception {
		route(ROUTES, "mainland", "guam", null, null, "D", "W");
		// The route row is duplicated so each sailing could be found twice; each is expected once.
		// With departures on days 2 and 5 inside a 0 to 10 window, both come back ordered by
		// arrival, days 20 and 30.
		route(ROUTES, "mainland", "guam", null, null, "D", "W");
		sail("AAA", 1, "W", "OAK", 2, "GUM", 20, null);
		sail("BBB", 2, "W", "OAK", 5, "GUM", 30, null);

		assertEquals(Arrays.asList("AAA1W", "BBB2W"),
				voyages(iten.getItineraryForAvailability("OAK", "GUM", cal(0), cal(10))));
	}

	@Test
	void failuresAreThrownFromDirectionAndPortChecksButTripQueriesReturnEmpty() throws Exception {
		assertThrows(ItineraryException.class, () -> iten.validatePort("NAW", null, "HAL", 206, "C"));
		guamSailings();
		// outside test mode the connection is a JNDI lookup, and no naming service runs here
		setStatic(DBConnection.class, "testConnection", false);
		try {
			// With test mode off no connection can be had: getDirection is expected to throw,
			// while the availability search returns an empty list.
			assertThrows(ItineraryException.class, () -> iten.getDirection("OAK", "GUM"));
			assertTrue(iten.getItineraryForAvailability("OAK", "GUM", cal(0), cal(30)).isEmpty());
		} finally {
			setStatic(DBConnection.class, "testConnection", true);
		}
	}
}
