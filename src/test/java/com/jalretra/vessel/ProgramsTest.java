/*
 * Runs the command-line programs against the fixture and checks what they print on System.out,
 * captured through Fixture.stdout, or write to their report file.
 */
package com.jalretra.vessel;

import static com.jalretra.vessel.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.jalretra.vessel.test.TestCity;
import com.jalretra.vessel.test.TestForward;
import com.jalretra.vessel.vo.Trip;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgramsTest {

	@BeforeEach
	void setUp() throws Exception {
		reset();
	}

	@Test
	void voyageItineraryPrintsVersionTripsAndPortCall() throws Exception {
		// Relay sailings give one KHI->OAK trip of two legs, and the HAL 206 arrival at NAW is the
		// port call main is expected to confirm with Visit=true.
		relaySailings();
		call(ITIN, "HAL", 206, "C", "NAW", "A", at(15), "E", null, null);

		String out = stdout(() -> VoyageItinerary.main(new String[0]));

		assertTrue(out.contains("Version test-version"), out);
		assertTrue(out.contains("Trips found 1"), out);
		assertTrue(out.contains("Leg from KHI to HON. VVD WAI 101 B"), out);
		assertTrue(out.contains("Leg from HON to OAK. VVD MHI 310 E"), out);
		assertTrue(out.contains("Visit=true"), out);
	}

	@Test
	void reportWritesOneLinePerPortPair() throws Exception {
		relaySailings();
		// The report goes to vesseltest.txt in the working directory and is deleted in finally
		// even when an assertion fails.
		File report = new File("vesseltest.txt");
		try {
			VoyageItinerary.createReport(cal(0), cal(30));
			List<String> lines = Files.readAllLines(report.toPath());
			// One line per ordered port pair, 33 by 33: pairs with trips show a bracketed number
			// and their voyage strings, and pairs without print null.
			assertEquals(33 * 33, lines.size());
			assertTrue(lines.contains("KHI->OAK(1)=WAI101B,MHI310E"));
			assertTrue(lines.contains("OAK->KHI=null"));
		} finally {
			report.delete();
		}
	}

	@Test
	void legSearchConnectsWithinTheLayover() throws Exception {
		// getTrips searches from 1 March 2007
		call(ITIN, "AAA", 1, "W", "OAK", "D", Timestamp.valueOf("2007-03-05 00:00:00"), "E", null, null);
		call(ITIN, "AAA", 1, "W", "HON", "A", Timestamp.valueOf("2007-03-10 00:00:00"), "E", null, null);
		// leaves the day it arrives: too soon to connect
		call(ITIN, "CCC", 3, "B", "HON", "D", Timestamp.valueOf("2007-03-10 12:00:00"), "E", "B", null);
		call(ITIN, "CCC", 3, "B", "KHI", "A", Timestamp.valueOf("2007-03-11 00:00:00"), "E", "B", null);
		// AAA 1 reaches HON on 10 March; BBB 2, leaving two days later, is the only HON departure
		// between the too-early CCC 3 and the too-late DDD 4.
		call(ITIN, "BBB", 2, "B", "HON", "D", Timestamp.valueOf("2007-03-12 00:00:00"), "E", "B", null);
		call(ITIN, "BBB", 2, "B", "KHI", "A", Timestamp.valueOf("2007-03-13 00:00:00"), "E", "B", null);
		// leaves after the 15-day layover
		call(ITIN, "DDD", 4, "B", "HON", "D", Timestamp.valueOf("2007-04-10 00:00:00"), "E", "B", null);
		call(ITIN, "DDD", 4, "B", "KHI", "A", Timestamp.valueOf("2007-04-11 00:00:00"), "E", "B", null);

		List trips = new VoyageItinerary().getTrips("OAK", "KHI");

		assertEquals(1, trips.size());
		assertEquals("AAA1W,BBB2B", ((Trip) trips.get(0)).getVoyageString());
	}

	@Test
	void testCityPrintsWhetherEachIsANeighborIsland() throws Exception {
		// TestCity prints each city code with whether it is a neighbor island: HIL is one, OAK is
		// not.
		String out = stdout(() -> TestCity.main(new String[0]));

		assertTrue(out.contains("City=HIL true"), out);
		assertTrue(out.contains("City=OAK false"), out);
	}

	@Test
	void testForwardPrintsTheTripsItFinds() throws Exception {
		// One OAK->GUM sailing on a direct route; TestForward is expected to report one trip in
		// both of its summary lines.
		route(ROUTES, "mainland", "guam", null, null, "D", "W");
		sail("MNA", 501, "W", "OAK", 5, "GUM", 19, null);

		String out = stdout(() -> TestForward.main(new String[0]));

		assertTrue(out.contains("Trips found for OAK->GUM 1"), out);
		assertTrue(out.contains("Number of trips found OAK -> GUM = 1"), out);
	}
}
