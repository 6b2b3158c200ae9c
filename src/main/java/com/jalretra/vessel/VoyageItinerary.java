/*
 * Command-line helpers that exercise ItineraryImpl and experiment with building trips from
 * individual legs. createReport runs an availability query for every ordered pair of the listed
 * port codes and writes one line per pair to a text file. main prints the version, times one
 * availability query and prints one port-call check. The instance getTrips opens a direct
 * connection and searches LegDAO legs breadth-first for trips of up to four legs.
 */
package com.jalretra.vessel;

import com.jalretra.vessel.dao.DAOFactory;
import com.jalretra.vessel.dao.DBConnection;
import com.jalretra.vessel.dao.LegDAO;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;
import com.jalretra.vessel.vo.TripArrivalComparator;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VoyageItinerary {
	/**
	 * 33 codes, so createReport issues 33 × 33 = 1089 queries, including the 33 pairs whose origin
	 * equals the destination.
	 */
	static String ports[] = {
"EBY","GUM","HIL","HKG","HON","KAH","KHI","KMI","KOB","KWJ","LAX","LNI","MAJ","MOL","NAH","NAW","NGB","NGO","OAK","PDX","PNP","PUS","PUX","RTA","SEA","SHA","SPN","TIN","UUK","XMN","YAP","YOK","YTN"
	};
	
	/**
	 * Each pair writes "=null" when the list is empty, which covers errors too, because the lookup
	 * returns an empty list on failure. Otherwise it writes the trip count and the voyage string
	 * of the first trip in arrival order. Any exception is printed, and the writer is closed in
	 * finally.
	 */
	public static void createReport(Calendar startDate, Calendar endDate){
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter("vesseltest.txt"));
			ItineraryImpl iten = new ItineraryImpl();
			
			for (int origin=0;origin<ports.length;origin++){
				for (int dest=0;dest<ports.length;dest++){
					List list = iten.getItineraryForAvailability(ports[origin], ports[dest], startDate, endDate);
					if (list==null||list.size()==0){
						writer.println(ports[origin]+"->"+ports[dest]+"=null");			
					} else{
						writer.println(ports[origin]+"->"+ports[dest]+"("+list.size()+")="+
								((Trip)list.get(0)).getVoyageString());			
					}
				}
				// Flushing after each origin row keeps the completed rows in the file if a later
				// query hangs or fails.
				writer.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) writer.close();
		}
	
	}
	public static void main(String args[]) throws ItineraryException{
		ItineraryImpl iten = new ItineraryImpl();
		System.out.println("Version "+ iten.getVersion());
		// The query window runs from 100 days before now to 100 days after.
		GregorianCalendar startDate = new GregorianCalendar();
		GregorianCalendar endDate = new GregorianCalendar();
		startDate.add(GregorianCalendar.DATE,-100);
		endDate.add(GregorianCalendar.DATE,100);
		// The elapsed time covers the availability query and the printing of its results.
		long time = System.currentTimeMillis();
		List list = iten.getItineraryForAvailability("KHI", "OAK", startDate, endDate);
		print(list);
		System.out.println("time="+(System.currentTimeMillis()-time));
		System.out.println("Visit="+iten.validatePort("NAW", PortCallType.ARRIVAL, "HAL", 206, "C"));
	}
	
	private static void print(List list){
		// Sorts the caller's list in place before printing it.
		Collections.sort(list, new TripArrivalComparator());
		System.out.println("Trips found "+list.size());
		System.out.println();
		for (int i=0;i<list.size();i++){
			System.out.println(list.get(i));
		}
	}
	
	public List getTrips(String origin, String dest){
		Connection conn = null;
		try {
			conn = DBConnection.getDirectConnection();
			LegDAO dao = DAOFactory.getLegDAO(conn);
			Date date = new Date(107,2,1);
			return getTripsDepth(dao,origin,dest, date);
		} finally{
			DBConnection.closeConnection(conn);
		}
	}
	
	/**
	 * potentialTrips holds partial leg chains and starts as one empty chain. Each round extends
	 * every chain by one leg, for at most four rounds, so trips have at most four legs. Legs from
	 * a port are fetched once and cached in legMap, so repeated visits reuse the list. A leg
	 * reaching dest becomes a Trip; any other leg becomes a new chain for the next round.
	 */
	private List getTripsDepth(LegDAO dao, String origin, String dest, Date deptDate){
		ArrayList result = new ArrayList();
		ArrayList potentialTrips = new ArrayList();
		List list = new ArrayList();
		ItineraryLeg ileg = null;
		potentialTrips.add(list);
		int offset = 1; //minimum number of days between connections
		int layover = 15; //max number of days we will wait without verifying
		HashMap legMap = new HashMap();
		int depth = 0;
		while(potentialTrips.size()>0&&depth<4){
			depth++;
			ArrayList newPotentialTrips = new ArrayList();
			for (Iterator iter = potentialTrips.iterator(); iter.hasNext();) {
				List legs = (List) iter.next();
				// Chains consumed this round are removed, and new ones go into newPotentialTrips,
				// so the list being iterated is never extended.
				iter.remove();
				Date offsetDate = null;
				Date layoverDate = null;
				if(legs.size()==0){
					list = dao.getLegs2(origin,dest, deptDate,0);
					legMap.put(origin,list);
					offsetDate = deptDate;
				} else{
					ileg = (ItineraryLeg) legs.get(legs.size()-1);
					String pointOrigin = ileg.getDest();
					list = (List) legMap.get(pointOrigin);
					if(list ==null){
						list = dao.getLegs2(pointOrigin, dest, deptDate,60);
						legMap.put(pointOrigin,list);
					}
					// 86400000 ms is one day. For an arrival at time T, a connection must depart
					// between T+1 day and T+15 days. First-round legs have only the deptDate lower
					// bound, because layoverDate stays null.
					offsetDate = new Date(ileg.getArriveDate().getTime() + 86400000L*offset);
					layoverDate = new Date(ileg.getArriveDate().getTime() + 86400000L*layover);
				}
				System.out.println("Depth "+legs.size()+" breeth "+list.size()+" remaining="+potentialTrips.size());
				for(int i =0;i<list.size();i++){
					ItineraryLeg dleg = (ItineraryLeg) list.get(i);
					boolean hasLeg = false;
					if(dleg.getDepartDate().before(offsetDate)){
						continue;
					}
					if(layoverDate!=null){
						if(dleg.getDepartDate().after(layoverDate)){
							//cutoff testing
							continue;
						}
					}
					// Skips a leg whose destination is already the destination of a leg in the
					// chain, so a chain does not reach the same port twice.
					for (int j = 0;j<legs.size();j++){
						ItineraryLeg tleg = (ItineraryLeg) legs.get(j);
						if(tleg.getDest().equals(dleg.getDest())){
							hasLeg = true;
							break;
						}
					}
					if(!hasLeg){
						if(dest.equals(dleg.getDest())){
							Trip t = new Trip();
							t.setOrigin(origin);
							t.setDest(dest);
							t.getLegs().addAll(legs);
							t.getLegs().add(dleg);
							result.add(t);
						} else{
							ArrayList newLeg = new ArrayList();
							newLeg.addAll(legs);
							newLeg.add(dleg);
							newPotentialTrips.add(newLeg);
						}
					}
				}
			}
			potentialTrips = newPotentialTrips;
		}
		return result;
	}
	
	/**
	 * Depth-first recursive variant. Legs are fetched from the origin, or from the last leg's
	 * destination after its arrival date. Any leg reaching dest becomes a Trip. Other legs are
	 * followed recursively unless they duplicate a leg already in the chain or lead back to a port
	 * an earlier leg departed from. Those checks are the only limit on recursion depth.
	 */
	private List getTrips(LegDAO dao, String origin, String dest, Date deptDate,List legs){
		ArrayList result = new ArrayList();
		List list = null;
		ItineraryLeg ileg = null;
		if(legs.size()==0){
			list = dao.getLegs(origin,dest, deptDate);
		} else{
			ileg = (ItineraryLeg) legs.get(legs.size()-1);
			list = dao.getLegs(ileg.getDest(), dest, ileg.getArriveDate());
		}
		System.out.println("Depth "+legs.size()+" breeth "+list.size());
		for(int i =0;i<list.size();i++){
			ItineraryLeg dleg = (ItineraryLeg) list.get(i);
			if(!dest.equals(dleg.getDest())){
				boolean hasLeg = false;
				for (int j = 0;j<legs.size();j++){
					ItineraryLeg tleg = (ItineraryLeg) legs.get(j);
					if(tleg.isDuplicate(dleg)){
						hasLeg = true;
						break;
					}
					if(tleg.getOrigin().equals(dleg.getDest())){
						hasLeg = true;
						break;
					}
				}
				if(!hasLeg){
					ArrayList newLegs = new ArrayList();
					newLegs.addAll(legs);
					newLegs.add(dleg);
					result.addAll(getTrips(dao,origin,dest, deptDate,newLegs));
				}
			} else{
				System.out.println("Create Trip");
				Trip t = new Trip();
				t.setOrigin(origin);
				t.setDest(dest);
				t.getLegs().addAll(legs);
				t.getLegs().add(dleg);
				result.add(t);
			}
		}
		return result;
	}
}
