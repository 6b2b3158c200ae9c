/*
 * Finds vessel itinerary legs leaving an origin city by pairing departure ('D') rows of one
 * itinerary table with arrival ('A') rows of the same vessel and voyage. getLegs runs a departure
 * query, then one arrival query per departure, cloning the departure into a leg for each arrival;
 * getLegs2 does the pairing in one self-join that keeps only the earliest qualifying arrival. Both
 * return an empty list on any failure.
 */
package com.jalretra.vessel.dao.vss;

import com.jalretra.vessel.dao.BaseDAO;
import com.jalretra.vessel.dao.LegDAO;
import com.jalretra.vessel.vo.ItineraryLeg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class VSSLegDAO extends BaseDAO implements LegDAO{
	
	private static final Logger logger = Logger.getLogger(VSSLegDAO.class);

	public VSSLegDAO(Connection conn) 
	{
		// Assigns the inherited connection field directly rather than going through the base
		// constructor.
		this.conn = conn;
	}
	
	/**
	 * Departures from the trimmed origin city dated after the bound date and before that date plus
	 * 30; the same date fills both placeholders.
	 */
	private static final String selectOrigin = "select PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, " +
			"PVIM_ARR_DEP_DATE, PVIM_TRADE " +
			"from VSSMGR.VSS_VESSEL_ITIN_MT " +
			"where PVIM_ARR_DEP = 'D' and trim(PVIM_CITY) = ? and PVIM_ARR_DEP_DATE > ? and PVIM_ARR_DEP_DATE < (?+30)";
			

	/**
	 * Arrivals of one vessel, voyage and direction; offset entries count only at the requested
	 * destination, and one fixed city is always excluded.
	 */
	private static final String selectDest = "select PVIM_CITY, PVIM_ARR_DEP_DATE" +
	" from VSSMGR.VSS_VESSEL_ITIN_MT" +
	" where  PVIM_ARR_DEP = 'A' and PVIM_VESSEL_CODE = ? and PVIM_VOYAGE = ? and " +
	" PVIM_DIR = ? and (PVIM_OFFSET_ENTRY is null or  PVIM_OFFSET_ENTRY != 'Y' or PVIM_CITY = ?)" +
	" and PVIM_ARR_DEP_DATE > (?+1) and PVIM_ARR_DEP_DATE < (?+14) and PVIM_CITY != 'ANC'";	

	/**
	 * Pairs each departure x whose booking flag is 'Y' with the arrival y dated at the earliest
	 * qualifying arrival after x; if that arrival is at the excluded city or x's own city, the
	 * departure yields no row.
	 */
	private static final String select = 
		"select x.PVIM_VESSEL_CODE, x.PVIM_VOYAGE, x.PVIM_DIR, x.PVIM_TRADE, x.PVIM_ARR_DEP_DATE as departDate, y.PVIM_CITY,y.PVIM_ARR_DEP_DATE as arrive_date " +
		"from   VSSMGR.VSS_VESSEL_ITIN_MT x, VSSMGR.VSS_VESSEL_ITIN_MT y  " +
		"where  x.PVIM_ARR_DEP = 'D'   and  TRIM(x.PVIM_CITY) = ?  and  x.PVIM_ARR_DEP_DATE between ? and ?  " +
		"and  x.PVIM_ARR_DEP_DATE < y.PVIM_ARR_DEP_DATE  and  y.PVIM_ARR_DEP = 'A'  and  x.PVIM_VESSEL_CODE = y.PVIM_VESSEL_CODE  " +
		"and  x.PVIM_VOYAGE = y.PVIM_VOYAGE    and  x.PVIM_GATES_BOOKING_FLAG = 'Y'  " +
		"and (y.PVIM_OFFSET_ENTRY is null or  y.PVIM_OFFSET_ENTRY = 'N' or trim(y.PVIM_CITY) = ?)  and y.PVIM_CITY != 'ANC' and x.PVIM_CITY != y.PVIM_CITY" +
		"  and y.PVIM_ARR_DEP_DATE = " +		
		"(select min(z.PVIM_ARR_DEP_DATE) from VSSMGR.VSS_VESSEL_ITIN_MT z where x.PVIM_ARR_DEP_DATE < z.PVIM_ARR_DEP_DATE  " +
		"and  z.PVIM_ARR_DEP = 'A'  and  x.PVIM_VESSEL_CODE = z.PVIM_VESSEL_CODE  and  x.PVIM_VOYAGE = z.PVIM_VOYAGE " +
		"and (z.PVIM_OFFSET_ENTRY is null or  z.PVIM_OFFSET_ENTRY = 'N' or trim(z.PVIM_CITY) = ?) ) order by 5 ";
	
	
	public List getLegs2(String origin, String dest, Date d, int offset) {
		PreparedStatement pstmt = null;		
		ResultSet rs = null;
		ArrayList legs = new ArrayList();
		try {
			pstmt = conn.prepareStatement(select);
			pstmt.setString(1,origin);
			java.sql.Date sqlDeptDate = new java.sql.Date(d.getTime());
			// The window spans 90+offset days in milliseconds; offset 10 gives 100 × 86,400,000 =
			// 8,640,000,000 ms, which needs the long factors to avoid int overflow.
			java.sql.Date maxSqlDeptDate = new java.sql.Date(d.getTime() + (1000L*60*60*24*(90L+offset)));
			pstmt.setDate(2,sqlDeptDate);
			pstmt.setDate(3,maxSqlDeptDate);;			
			// dest feeds only the offset-entry tests, so legs can end at any city.
			pstmt.setString(4,dest);
			pstmt.setString(5,dest);
			
			rs = pstmt.executeQuery();	
		    while(rs.next())
		    {
		      ItineraryLeg ileg = new ItineraryLeg();		      
		      ileg.setVessel(rs.getString(1));
		      ileg.setVoyage(rs.getInt(2));
		      ileg.setDir(rs.getString(3));
		      ileg.setOrigin(origin);
		      ileg.setTrade(rs.getString(4));
		      java.sql.Date departDate = rs.getDate(5);
		      ileg.setDepartDate(departDate);
		      // A null city throws here, ending the loop; like any failure it returns no legs.
		      ileg.setDest(rs.getString(6).trim());		     
		      
		      ileg.setArriveDate(rs.getDate(7));
			  
			  legs.add(ileg);				
		    }		    
		} catch (Exception e) {
			logger.error("Could not get date.",e);
			legs.clear();
			return legs;
		} finally {
		    close(rs);
		    close(pstmt);
		}		
		return legs;		
	}
	
	public List getLegs(String origin, String dest, Date d) {
		PreparedStatement pstmt = null;
		PreparedStatement dstmt = null;
		ResultSet rs = null;
		ResultSet drs = null;		
		ArrayList legs = new ArrayList();
		try {
			pstmt = conn.prepareStatement(selectOrigin);
			dstmt = conn.prepareStatement(selectDest);			

			pstmt.setString(1,origin);			
			java.sql.Date sqlDeptDate = new java.sql.Date(d.getTime());
			pstmt.setDate(2,sqlDeptDate);
			pstmt.setDate(3,sqlDeptDate);			
			
			

			rs = pstmt.executeQuery();	
		    while(rs.next())
		    {
		      ItineraryLeg ileg = new ItineraryLeg();		      
		      ileg.setVessel(rs.getString(1));
		      ileg.setVoyage(rs.getInt(2));
		      ileg.setDir(rs.getString(3));
		      ileg.setOrigin(origin);
		      java.sql.Date departDate = rs.getDate(4);
		      ileg.setDepartDate(departDate);
		      ileg.setTrade(rs.getString(5)); 		      

			  dstmt.setString(1,ileg.getVessel());
			  dstmt.setInt(2,ileg.getVoyage());
			  dstmt.setString(3,ileg.getDir());
			  dstmt.setString(4,dest);
			  // The departure date fills both window bounds: a departure on day 1 matches arrivals
			  // after day 2 and before day 15.
			  dstmt.setDate(5,departDate);
			  dstmt.setDate(6,departDate);
	  		  drs = dstmt.executeQuery();			  
			  while(drs.next()) {
			      // Each arrival gets its own cloned leg; one whose trimmed destination equals the
			      // untrimmed origin argument is dropped.
			      ItineraryLeg dleg = (ItineraryLeg) ileg.clone();			      
			      dleg.setDest(drs.getString(1).trim());
			      dleg.setArriveDate(drs.getDate(2));  
			      if(!dleg.getDest().equals(dleg.getOrigin()))
			         legs.add(dleg);
			  }
			  // Closed before the next departure reruns the query; finally closes it again if an
			  // exception leaves it open.
			  close(drs);
		    }		    
		} catch (Exception e) {
			logger.error("Could not get date.",e);
			legs.clear();
			return legs;
		} finally {
		    close(rs);
		    close(drs);
		    close(pstmt);
		    close(dstmt);
		}		
		return legs;
	}
}
