/*
 * Runs itinerary queries against ItineraryImpl for fixed city pairs and prints what comes back.
 * Each helper builds a fresh ItineraryImpl and asks for trips in one of four ways: availability or
 * delivery within a date window, or by vessel and voyage, either all matching trips or the first.
 * The returned list of Trip objects is sorted in place by arrival date with TripArrivalComparator,
 * and then printTripLegs writes each trip's legs to the log4j logger. Counts and timings go to the
 * logger, to standard output, or to both, depending on the helper.
 */
package com.jalretra.vessel.test;

import com.jalretra.vessel.Itinerary;
import com.jalretra.vessel.ItineraryImpl;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;
import com.jalretra.vessel.vo.TripArrivalComparator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TestForward {
	/**
	 * Shared by all the static helpers; most trip detail is written here rather than to standard
	 * output.
	 */
	public final static Logger logger = Logger
	.getLogger(TestForward.class);

	public static void main(String[] args) {
		// The availability and delivery queries use the same pair and the same date window, so
		// their trip counts can be compared side by side.
		testAvailabilty("OAK","GUM");
		testDelivery("OAK","GUM"); 

		System.out.println();
		System.out.println();
		
		//test mid-pac to guam
		testFirstVV("OAK","GUM","MNA",0);

		System.out.println();
		System.out.println();

		//test offset to guam
		testVV("HON","GUM","RJP", 339);

		testAvailabilty("OAK","NAW");
		testAvailabilty("OAK","NAW");
		
		testAvailabilty("GUM","KMI");
		
		testAvailabilty("OAK","YAP");
		testAvailabilty("LAX", "SPN");
		testAvailabilty("MAJ", "LAX");
		testAvailabilty("GUM", "HIL");
		testAvailabilty("OAK", "NGB");
		testAvailabilty("KHI", "NGB");
		testAvailabilty("OAK", "SHA");
		testAvailabilty("KHI", "SHA");
		
		testAvailabilty("HON","NAW");
		testAvailabilty("OAK","GUM");

		//test offset 
		testVV("OAK","NAW","LHE", 213);

		//test mainland to last call
		testVV("OAK", "NAW", "LHE", 213);

		//test LAX to PUX
		testAvailabilty("LAX", "PUX");

		//test far east to guam
		testAvailabilty("KMB","GUM");
		testAvailabilty("KMI","GUM");
		testAvailabilty("KVG","GUM");
		testAvailabilty("LAE","GUM");
		testAvailabilty("MDG","GUM");
		testAvailabilty("MRS","GUM");
		testAvailabilty("PNP","GUM");
		testAvailabilty("PUX","GUM");
		testAvailabilty("RAB","GUM");
		testAvailabilty("RTA","GUM");
		testAvailabilty("SPN","GUM");
		testAvailabilty("TIN","GUM");
		testAvailabilty("UUK","GUM");
		testAvailabilty("WEW","GUM");
		testAvailabilty("YAP","GUM");

	}
	
	/**
	 * Queries a window from 30 days before now to 60 days after, a 90-day span, and reports the
	 * trip count with the elapsed time in seconds.
	 */
	public static void testAvailabilty(String origin, String dest) {
		long start = System.currentTimeMillis();
		Itinerary iten = new ItineraryImpl();
		GregorianCalendar startDate = new GregorianCalendar();
		GregorianCalendar endDate = new GregorianCalendar();
		System.out.println("startDate"+startDate);
		// Both calendars start at the current moment, so these offsets give the window [now - 30
		// days, now + 60 days].
		startDate.add(Calendar.DATE, -30);
		endDate.add(Calendar.DATE, 60);
		List list=iten.getItineraryForAvailability(origin, dest, startDate,endDate);
		// The sort happens in place, so the returned list must be modifiable, and every Trip in it
		// needs an arrival date, because the comparator reads it.
		Collections.sort(list, new TripArrivalComparator());
		// Dividing by 1000.0 keeps the fraction: 2500 ms elapsed gives time=2.5.
		double time = (System.currentTimeMillis()-start)/1000.0; 
		logger.info("Trips found for "+origin+"->"+dest+" "+list.size()+" time="+time);
		System.out.println("Trips found for "+origin+"->"+dest+" "+list.size()+" time="+time);
		for (int i=0; i < list.size(); i++) {
			Trip t = (Trip) list.get(i);
			printTripLegs(t);
		}


	}

	/**
	 * Uses the same 90-day window as testAvailabilty but calls getItineraryForDelivery, and writes
	 * the count and timing only to the logger.
	 */
	public static void testDelivery(String origin, String dest) {
		long start = System.currentTimeMillis();
		Itinerary iten = new ItineraryImpl();
		GregorianCalendar startDate = new GregorianCalendar();
		GregorianCalendar endDate = new GregorianCalendar();
		startDate.add(Calendar.DATE, -30);
		endDate.add(Calendar.DATE, 60);
		List list=iten.getItineraryForDelivery(origin, dest, startDate,endDate);
		Collections.sort(list, new TripArrivalComparator());
		double time = (System.currentTimeMillis()-start)/1000.0; 
		logger.info("Number of trips found for "+origin+"->"+dest+" "+list.size()+ " time="+time);


		for (int i=0; i < list.size(); i++) {
			Trip t = (Trip) list.get(i);
			printTripLegs(t);
		}

	}

	/**
	 * No date window here; trips are selected by vessel and voyage, and the count is printed
	 * before the list is sorted.
	 */
	public static void testVV(String origin, String dest, String vessel, int voyage) {
		Itinerary iten = new ItineraryImpl();
		List list=iten.getItineraryForVV(origin, dest, vessel, voyage);
		System.out.println("Number of trips found for "+origin+"->"+dest+" = "+list.size() );
		Collections.sort(list, new TripArrivalComparator());
		for (int i=0; i < list.size(); i++) {
			Trip t = (Trip) list.get(i);
			printTripLegs(t);
		}

	}
	
	/**
	 * Same flow as testVV but calls getItineraryForFirstVV; main passes voyage 0 for this call.
	 */
	public static void testFirstVV(String origin, String dest, String vessel, int voyage) {
		Itinerary iten = new ItineraryImpl();
		List list=iten.getItineraryForFirstVV(origin, dest, vessel, voyage);
		System.out.println("Number of trips found " + origin+ " -> " + dest + " = "+list.size() );
		Collections.sort(list, new TripArrivalComparator());
		for (int i=0; i < list.size(); i++) {
			Trip t = (Trip) list.get(i);
			printTripLegs(t);
		}

	}
		
	/**
	 * The trip origin goes to standard output without a newline, while each leg destination, the
	 * trip's dates and each leg's vessel, voyage and direction go to the logger. The trip dates
	 * come from its Calendar objects through getTime.
	 */
	private static void printTrip(Trip t) {
		System.out.print(t.getOrigin());
		Iterator iter = t.getLegs().iterator();
		while (iter.hasNext()) {
			ItineraryLeg leg = (ItineraryLeg)iter.next();
			logger.info("->"+leg.getDest());
		}	
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		logger.info(","+sdf.format(t.getDepartureDate().getTime()));
		logger.info(","+sdf.format(t.getArrivalDate().getTime()));
		logger.info(",");
		Iterator iter1 = t.getLegs().iterator();
		while ((iter1).hasNext()) {
			ItineraryLeg leg = (ItineraryLeg)iter1.next();
			logger.info(leg.getVessel()+" "+leg.getVoyage()+" "+leg.getDir()+",");
		}	
		System.out.println();		
	}
	
	/**
	 * For each leg, logs origin->dest, then the depart and arrive dates as MM/dd/yyyy HH:mm, then
	 * vessel, voyage and direction. Each leg needs non-null dates, since they are passed straight
	 * to format.
	 */
	private static void printTripLegs(Trip t) {
		/**
		 * Print Origin, Destination,
		 * Depart date, Arrival date,
		 * Vessel, Voyage, Leg direction
		 */
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		Iterator iter = t.getLegs().iterator();
		while (iter.hasNext()) {
			ItineraryLeg leg = (ItineraryLeg)iter.next();
			logger.info(leg.getOrigin() + "->" + leg.getDest());
			logger.info(",Depart Date:" +sdf.format(leg.getDepartDate()));
			logger.info(",Arrival Date:" +sdf.format(leg.getArriveDate()));
			logger.info(",Vessel:"+leg.getVessel()+" Voyage:"+leg.getVoyage()+" Leg Direction:"+leg.getDir()+",");
			logger.info("   ");	}	
		// Prints an empty line on standard output to separate trips.
		System.out.println();		
	}

}
