package com.jalretra.vessel.dao.vcsc;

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

/**
 * Implements LegDAO accessing the underlying SQL tables directly
 */
public class VCSCLegDAO extends BaseDAO implements LegDAO
{

	private static final Logger logger = Logger.getLogger(VCSCLegDAO.class);
	
	/**
	 * Departures from the city between the given date and 30 days after it. Both date placeholders
	 * receive the same value.
	 */
	private final static String selectOrigin = "select PVIM_VESSEL_CODE, PVIM_VOYAGE, PVIM_DIR, PVIM_ARR_DEP_DATE, PVIM_TRADE " +
		"from vcscmgr.PF_VVD_ITN_JALRETRA where PVIM_ARR_DEP = 'D' and trim(PVIM_CITY) = ? " +
		"and PVIM_ARR_DEP_DATE > ? and PVIM_ARR_DEP_DATE < (?+30)";

	// arrivals of the given vessel/voyage/direction between 1 and 14 days after departure, excluding ANC
	private final static String selectDest = "select PVIM_CITY, PVIM_ARR_DEP_DATE from vcscmgr.PF_VVD_ITN_JALRETRA " +
		"where  PVIM_ARR_DEP = 'A' and PVIM_VESSEL_CODE = ? and PVIM_VOYAGE = ? and  PVIM_DIR = ? and " +
		"(PVIM_OFFSET_ENTRY is null or  PVIM_OFFSET_ENTRY != 'Y' or PVIM_CITY = ?) and " +
		"PVIM_ARR_DEP_DATE > (?+1) and PVIM_ARR_DEP_DATE < (?+14) and PVIM_CITY != 'ANC'";

	// departures paired with the first following arrival of the same vessel and voyage
	private final static String select = "select x.PVIM_VESSEL_CODE, x.PVIM_VOYAGE, x.PVIM_DIR, x.PVIM_TRADE, x.PVIM_ARR_DEP_DATE as departDate, y.PVIM_CITY,y.PVIM_ARR_DEP_DATE as arrive_date from  " +
		" vcscmgr.PF_VVD_ITN_JALRETRA x, vcscmgr.PF_VVD_ITN_JALRETRA y  where  x.PVIM_ARR_DEP = 'D'   and  TRIM(x.PVIM_CITY) = ?  and  x.PVIM_ARR_DEP_DATE between ? and ?  and " +
        " x.PVIM_ARR_DEP_DATE < y.PVIM_ARR_DEP_DATE  and  y.PVIM_ARR_DEP = 'A'  and  x.PVIM_VESSEL_CODE = y.PVIM_VESSEL_CODE  and  x.PVIM_VOYAGE = y.PVIM_VOYAGE    and " +
        " x.PVIM_BKNG_FLAG = 'Y'  and (y.PVIM_OFFSET_ENTRY is null or  y.PVIM_OFFSET_ENTRY = 'N' or trim(y.PVIM_CITY) = ?)  and y.PVIM_CITY != 'ANC' and x.PVIM_CITY != y.PVIM_CITY  and " +
        "y.PVIM_ARR_DEP_DATE = (select min(z.PVIM_ARR_DEP_DATE) from vcscmgr.PF_VVD_ITN_JALRETRA z where x.PVIM_ARR_DEP_DATE < z.PVIM_ARR_DEP_DATE  and  z.PVIM_ARR_DEP = 'A'  " +
        "and  x.PVIM_VESSEL_CODE = z.PVIM_VESSEL_CODE  and  x.PVIM_VOYAGE = z.PVIM_VOYAGE and (z.PVIM_OFFSET_ENTRY is null or  z.PVIM_OFFSET_ENTRY = 'N' or trim(z.PVIM_CITY) = ?) ) " +
        "order by 5 ";
	
	
	public VCSCLegDAO(Connection conn)
	{
		this.conn = conn;
	}

	/**
	 * Get all the valid legs from the given origin, departing within
	 * 90 days plus the offset after the given date.
	 * Uses a single query that pairs each departure with its next arrival.
	 */
	@Override
	public List getLegs2(String origin, String dest, Date d, int offset)
	{
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    ArrayList legs = new ArrayList();
		try
		{
      // The arrival must be the earliest arrival after the departure on the same vessel and
      // voyage. If that next call is ANC or the origin city, the departure yields no leg. Rows
      // come back in departure-date order.
      pstmt = conn.prepareStatement(select);
      pstmt.setString(1, origin);
      java.sql.Date sqlDeptDate= new java.sql.Date(d.getTime());
      
      // calculate how far out we are: 90 days plus the offset
      java.sql.Date maxSqlDeptDate= new java.sql.Date(d.getTime() + 86400000L * (90L + offset));
      pstmt.setDate(2 , sqlDeptDate);
      pstmt.setDate(3 , maxSqlDeptDate);
      // dest is bound twice, so offset-entry arrivals pass only when they are at dest, both for
      // the paired row and for the earliest-arrival subquery.
      pstmt.setString(4, dest);
      pstmt.setString(5, dest);
      rs = pstmt.executeQuery();
      
      while (rs.next()) {
        ItineraryLeg ileg = new ItineraryLeg();
        ileg.setVessel(rs.getString(1));
        ileg.setVoyage(rs.getInt(2));
        ileg.setDir(rs.getString(3));
        ileg.setOrigin(origin);
        ileg.setTrade(rs.getString(4));
        java.sql.Date departDate = rs.getDate(5);
        ileg.setDepartDate(departDate);
        // A null city throws here. Like any failure it is logged, and no legs are returned.
        ileg.setDest(rs.getString(6).trim());
        ileg.setArriveDate(rs.getDate(7));
        legs.add(ileg);
      }
           	
		}
		catch (Exception e)
		{
			logger.error("Could not get date.", e);
			legs.clear();
		}		
		finally
		{
	    close(rs);
	    close(pstmt);
		}
		return legs;
	}
	
	
	/**
	 * Fetch all the VCSC database legs on the fly whenever a route is
	 * calculated. Uses one query to obtain the departures and then a query
	 * to obtain the possible destinations for each departure.
	 */
	@Override
	public List getLegs(String origin, String dest, Date d)
	{
    PreparedStatement pstmt = null;
    PreparedStatement dstmt = null;    
    ResultSet rs = null;
    ResultSet drs = null;
    ArrayList legs = new ArrayList();

		try
		{
            pstmt = conn.prepareStatement(selectOrigin);
            // dstmt is prepared once and rebound for every departure row.
            dstmt = conn.prepareStatement(selectDest);
            pstmt.setString(1, origin);
            java.sql.Date sqlDeptDate= new java.sql.Date(d.getTime());
            pstmt.setDate(2 , sqlDeptDate);
            pstmt.setDate(3 , sqlDeptDate);
            rs = pstmt.executeQuery();
            
            while (rs.next())
            {
                ItineraryLeg ileg = new ItineraryLeg();
                ileg.setVessel(rs.getString(1));
                ileg.setVoyage(rs.getInt(2));
                ileg.setDir(rs.getString(3));                 
                ileg.setOrigin(origin);
                java.sql.Date departDate = rs.getDate(4);
                ileg.setDepartDate(departDate);
                ileg.setTrade(rs.getString(5));
                dstmt.setString(1, ileg.getVessel());
                dstmt.setInt(2, ileg.getVoyage());
                dstmt.setString(3, ileg.getDir());
                dstmt.setString(4, dest);
                dstmt.setDate(5, departDate);
                dstmt.setDate(6, departDate);
                drs = dstmt.executeQuery();
                // One departure can yield several legs, one per qualifying arrival, each a clone
                // carrying the departure fields.
                while(drs.next())
                {
                    ItineraryLeg dleg = (ItineraryLeg)ileg.clone();
                    dleg.setDest(drs.getString(1).trim());
                    dleg.setArriveDate(drs.getDate(2));          
                    // The trimmed database city is compared with origin exactly as it was passed
                    // in.
                    if (!dleg.getDest().equals(dleg.getOrigin()))
                        legs.add(dleg);
                }
                // Closing the destination cursor on each pass releases it before dstmt runs again.
                close(drs);
            }			
			
		}
		catch (Exception e)
		{
			logger.error("Could not get date.", e);
			legs.clear();
		}
		finally
		{
	    close(rs);
	    close(drs);
	    close(pstmt);
	    close(dstmt);
		}
        return legs;
	}

}
