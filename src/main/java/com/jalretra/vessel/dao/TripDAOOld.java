/*
 * Finds vessel trips along a route by building one self-joined query over the itinerary table and
 * turning each result row into a Trip. getTrips asks buildSQL for a statement sized to the route's
 * leg count. It binds the earliest departure date, each leg's city in route order, and the latest
 * arrival date. It then reads seven columns per hop from each row and checks every hop against the
 * direction its route leg asks for. A row that passes every check becomes one Trip whose legs
 * chain the route's cities.
 */
package com.jalretra.vessel.dao;

import com.jalretra.vessel.rule.Exclusions;
import com.jalretra.vessel.rule.Route;
import com.jalretra.vessel.rule.RouteLeg;
import com.jalretra.vessel.vo.ItineraryLeg;
import com.jalretra.vessel.vo.Trip;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class TripDAOOld extends BaseDAO {

	private static final Logger logger = Logger.getLogger(TripDAOOld.class);
	

	public TripDAOOld(Connection conn) {
		super(conn);
	}

	public TripDAOOld() {

	}

	

  /**
   * Obtain all the trips for the given route and the given departure and arrival dates.
   * Method uses SQL that will do all the work for us.
   */
	public List getTrips(Route route, Calendar departDate, Calendar arriveDate)
	{
	  // The placeholders and the column layout both depend on the leg count, so the bind order
	  // below and the column reads in the row loop must follow buildSQL exactly.
	  String select = buildSQL(route.getLegs().size());
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList tripList = new ArrayList();
    
		try
		{
	    pstmt = conn.prepareStatement(select);
	    // first, the departure date
	    java.sql.Date sqlDeptDate= new java.sql.Date(departDate.getTimeInMillis());
	    java.sql.Date sqlArriveDate= new java.sql.Date(arriveDate.getTimeInMillis());
	    int cnt = 1;
	    // Bind order follows the placeholders in buildSQL's where clause: the earliest departure
	    // date, then one city per route leg with the origin first, then the latest arrival date.
	    // For cities A, B, C that gives five parameters: date, A, B, C, date.
	    pstmt.setDate(cnt++, sqlDeptDate);
	    
	    // next, the city names
	    RouteLeg rleg;
	    for (Iterator iter = route.getLegs().iterator(); iter.hasNext(); ) 
	    {
        rleg = (RouteLeg)iter.next();
        pstmt.setString(cnt++, rleg.getDestination());
        System.out.println(rleg.getDestination());
	    }
	    
	    // next, the arrive date
	    pstmt.setDate(cnt++, sqlArriveDate);
	    rs = pstmt.executeQuery();
	    
	    while (rs.next())
	    {
	    	// The column counter restarts for each row. Each hop takes seven consecutive columns:
	    	// vessel, voyage, direction, trade, departure, arrival and barge indicator.
	    	cnt = 1;
	    	Trip trip = new Trip();
	    	// The trip runs from the first route leg's city to the last route leg's city.
	    	RouteLeg oleg = (RouteLeg)route.getLegs().get(0);
	    	trip.setOrigin(oleg.getDestination());
	    	oleg = (RouteLeg)route.getLegs().get(route.getLegs().size()-1);
	    	trip.setDest(oleg.getDestination());
	    	ArrayList legs = new ArrayList();
	    	trip.setLegs(legs);
	    	// skip the first one because we don't care about departing time for it
	    	// in building the trip
	    	Iterator iter = route.getLegs().iterator();
	    	// The first route leg only names the starting city, so it is consumed here. Each later
	    	// route leg becomes the destination of one itinerary leg.
	    	oleg = (RouteLeg)iter.next();
	    	boolean first = true;
        boolean addTrip = true;
        boolean linkBarge = false;
	    	while (iter.hasNext())
	    	{
		    	RouteLeg dleg = (RouteLeg)iter.next();
		    	ItineraryLeg leg = new ItineraryLeg();
		    	leg.setOrigin(oleg.getDestination());
		    	leg.setDest(dleg.getDestination());
		    	leg.setVessel(rs.getString(cnt++));
		    	leg.setVoyage(rs.getInt(cnt++));
		    	leg.setDir(rs.getString(cnt++));
		    	leg.setTrade(rs.getString(cnt++));		    	
		    	leg.setDepartDate(rs.getTimestamp(cnt++));
		    	leg.setArriveDate(rs.getTimestamp(cnt++));
		    	legs.add(leg);
	    		oleg = dleg;
		    	
		    	String barge = rs.getString(cnt++);
		    	String direction = dleg.getDirection();
		    	if (linkBarge)
		    	{
		    		linkBarge = false;
		    		ItineraryLeg prevLeg = (ItineraryLeg)legs.get(0);
		    		leg.setOrigin(prevLeg.getOrigin());
		    		leg.setDepartDate(prevLeg.getDepartDate());
		    		legs.remove(0);
		    	}
		    	// Directions W, E, N and S must equal the direction stored for the voyage.
		    	// Directions X and B require the barge indicator to be B and a vessel code that
		    	// does not start with YB. Any other direction, or a null one, accepts the hop. A
		    	// failed check breaks out of the hop loop and drops the whole row.
		    	if ((direction != null)
		    			&& (direction.equals("W") || direction.equals("E")
		    			|| direction.equals("N") || direction.equals("S")))
		    	{
		    		// if the direction in the database isn't the direction we are looking for
		    		// don't add this trip
		    		if (!direction.equals(leg.getDir()))
		    		{
		    			addTrip = false;
		    			break;
		    		}
		    	}
		    	else if ((direction != null) && direction.equals("X"))
		    	{
		    		// if the barge flag is not B or vessel is YB* don't add trip
		    		if ((barge == null) || !barge.equals("B")
		    				|| leg.getVessel().startsWith("YB"))
		    		{
		    			addTrip = false;
		    			break;
		    		}
		    	}
		    	else if ((direction != null) && direction.equals("B"))
		    	{
		    		// if the barge flag is not B or vessel is YB* don't add trip
		    		if ((barge == null) || !barge.equals("B")
		    				|| leg.getVessel().startsWith("YB"))
		    		{
		    			addTrip = false;
		    			break;
		    		}
		    	}	    	
		    	
		    	
		    	// The trip's departure is the first hop's departure. Its arrival is overwritten on
		    	// each hop, so it ends as the last hop's arrival.
		    	if (first)
		    	{
		    		first = false;
		    		GregorianCalendar cal = new GregorianCalendar();
		    		cal.setTime(leg.getDepartDate());
		    		trip.setDepartureDate(cal);
		    	}
		    	GregorianCalendar cal = new GregorianCalendar();
		    	cal.setTime(leg.getArriveDate());
		    	trip.setArrivalDate(cal);
	    	}
	    	if (addTrip)
	    	{
	    		tripList.add(trip);
	    	}
	    }
		}
		catch (Exception e)
		{
			// On any failure the error is logged, and the trips collected before it are still
			// returned.
			logger.error("Could not get trips.", e);
		}		
		finally
		{
	    close(rs);
	    close(pstmt);
		}
		
		return tripList;
	}
	
	
	
	/**
	 * Method builds the SQL that will return all the trips and legs
	 * of that trip.
	 */
	private String buildSQL(int size)
	{
		// Three buffers grow in step: select columns, from tables and where conditions, joined at
		// the end. Route position i uses alias ad<i> for the arrival at that city and vd<i> for
		// the departure from it. The first city has no arrival alias and the last city has no
		// departure alias.
		StringBuffer buf = new StringBuffer();
		StringBuffer fromBuf = new StringBuffer();
		StringBuffer whereBuf = new StringBuffer();
		buf.append("select ");
		String prevDepart = null;
		for (int i = 0; i < size; i++)
		{
			String depart = "vd" + i;
			String arrive = "ad" + i;
			// The arrival at city i must match the previous departure on vessel, voyage and
			// direction, and must come after it. It must have booking flag Y and a
			// PVIM_ACTUAL_EST_IND other than A, and that vessel must not be in the exclusion list.
			if (i != 0)
			{
				buf.append(", ");
				buf.append(arrive);
				buf.append(".PVIM_ARR_DEP_DATE, ");
				buf.append(arrive);
				buf.append(".PVIM_LH_BARGE_IND ");				
				fromBuf.append(", PF_VVD_ITN_JALRETRA ");
				fromBuf.append(arrive);
				whereBuf.append("and ");
				whereBuf.append(arrive);
				whereBuf.append(".PVIM_ARR_DEP = 'A' ");
				whereBuf.append("and TRIM(");				
				whereBuf.append(arrive);
				whereBuf.append(".PVIM_CITY) = ? ");
				whereBuf.append("and ");
				whereBuf.append(prevDepart);
				whereBuf.append(".PVIM_ARR_DEP_DATE < ");
				whereBuf.append(arrive);
				whereBuf.append(".PVIM_ARR_DEP_DATE ");
				whereBuf.append("and ");				
				whereBuf.append(arrive);
				whereBuf.append(".PVIM_BKNG_FLAG = 'Y' ");
				whereBuf.append("and ");
				whereBuf.append(arrive);
				whereBuf.append(".PVIM_ACTUAL_EST_IND != 'A' ");
				whereBuf.append("and ");				
				whereBuf.append(prevDepart);
				whereBuf.append(".PVIM_VESSEL_CODE = ");
				whereBuf.append(arrive);
				whereBuf.append(".PVIM_VESSEL_CODE ");
				whereBuf.append("and ");
				whereBuf.append(prevDepart);
				whereBuf.append(".PVIM_VESSEL_CODE not in ( ");
				whereBuf.append(Exclusions.excludedVessels);
				whereBuf.append(" ) ");
				whereBuf.append("and ");
				whereBuf.append(prevDepart);
				whereBuf.append(".PVIM_VOYAGE = ");
				whereBuf.append(arrive);
				whereBuf.append(".PVIM_VOYAGE ");
				whereBuf.append("and ");
				whereBuf.append(prevDepart);
				whereBuf.append(".PVIM_DIR = ");
				whereBuf.append(arrive);
				whereBuf.append(".PVIM_DIR ");
				// Only the final arrival is bounded by the latest-arrival placeholder.
				if (i == (size-1))
				{
					whereBuf.append("and ");
					whereBuf.append(arrive);
					whereBuf.append(".PVIM_ARR_DEP_DATE < ? ");
				}
				
			}
			// A departure from an intermediate city must be from the same city as the arrival
			// there and must leave after it. Vessel is not matched across this pair, so a
			// connection can change vessels.
			if (i != (size-1))
			{
				if (i != 0)
				{
					buf.append(", ");
				}				
				buf.append(depart);
				buf.append(".PVIM_VESSEL_CODE, ");
				buf.append(depart);
				buf.append(".PVIM_VOYAGE, ");
				buf.append(depart);
				buf.append(".PVIM_DIR, ");
				buf.append(depart);
				buf.append(".PVIM_TRADE, ");
				buf.append(depart);
				buf.append(".PVIM_ARR_DEP_DATE ");
				if (i != 0)
				{
					fromBuf.append(", ");
				}
				fromBuf.append(" PF_VVD_ITN_JALRETRA ");
				fromBuf.append(depart);	
				// Only the first departure takes placeholders: the earliest date and the trimmed
				// origin city. Later departures are tied to the preceding arrival instead.
				if (i == 0)
				{
					whereBuf.append(depart);
					whereBuf.append(".PVIM_ARR_DEP_DATE > ? ");
				}
				else
				{
					whereBuf.append("and ");				
					whereBuf.append(depart);
					whereBuf.append(".PVIM_ARR_DEP_DATE > ");
					whereBuf.append(arrive);
					whereBuf.append(".PVIM_ARR_DEP_DATE ");
				}
				whereBuf.append("and ");				
				whereBuf.append(depart);
				whereBuf.append(".PVIM_ARR_DEP = 'D' ");
				if (i == 0)
				{				
					whereBuf.append("and TRIM(");
					whereBuf.append(depart);
					whereBuf.append(".PVIM_CITY) = ? ");
				}
				else
				{
					whereBuf.append("and ");				
					whereBuf.append(depart);
					whereBuf.append(".PVIM_CITY =  ");
					whereBuf.append(arrive);
					whereBuf.append(".PVIM_CITY ");
				}
				whereBuf.append("and ");				
				whereBuf.append(depart);
				whereBuf.append(".PVIM_BKNG_FLAG = 'Y' ");
				whereBuf.append("and ");
				whereBuf.append(depart);
				whereBuf.append(".PVIM_ACTUAL_EST_IND != 'A' ");
			}
			prevDepart = depart;			
		}
		// Example with three cities: aliases vd0, ad1, vd1 and ad2 give 5+2+5+2 = 14 columns,
		// which getTrips reads as two hops of seven.
		buf.append(" from ");
		buf.append(fromBuf.toString());
		buf.append(" where ");
		buf.append(whereBuf.toString());
		System.out.println("SQL=" + buf.toString());
		return buf.toString();
	}		
	
}
