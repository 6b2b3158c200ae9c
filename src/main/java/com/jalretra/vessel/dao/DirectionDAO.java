/*
 * Looks up a trimmed direction string for an origin and destination pair, using either a mainland
 * table or a Pacific lookup table, each queried through two placeholders.
 */
package com.jalretra.vessel.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

public class DirectionDAO extends BaseDAO {
	private final static String mainlandSelect = "select ltrim(rtrim(modd_direction)) from vcscmgr.mainland_origin_dest_direction where modd_origin = ? and modd_dest = ? ";
	private final static String pacificSelect  = "select ltrim(rtrim(oddl_direction)) from vcscmgr.origin_dest_direction_lookup where oddl_origin = ? and oddl_dest = ? ";
	private static final Logger logger = Logger.getLogger(CityDAO.class);

	public DirectionDAO(Connection conn) {
		super();
		this.conn = conn;
	}
	
	/**
	 * Returns the value from the first matching row, or "N/A" when no row matches or the query
	 * fails; the finally block still closes the result set and statement after the early return.
	 */
	public String getMainlandDirection(String origin, String dest){
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String dir = "N/A";
		try {
			pstmt = this.conn.prepareStatement(mainlandSelect);
			pstmt.setString(1, origin);
			pstmt.setString(2, dest);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			logger.error("Could not get mainland direction for " + origin + " to " + dest, e);
		} finally {
			this.close(rs);
			this.close(pstmt);
		}
		return dir;
	}

	/**
	 * Same pattern as getMainlandDirection against the lookup table, whose keys are passed in as
	 * origin and destination types.
	 */
	public String getDirection(String originType, String destType){
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String dir = "N/A";
		try {
			pstmt = this.conn.prepareStatement(pacificSelect);
			pstmt.setString(1, originType);
			pstmt.setString(2, destType);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			logger.error("Could not get mainland direction for " + originType + " to " + destType, e);
		} finally {
			this.close(rs);
			this.close(pstmt);
		}
		return dir;
	}

}
