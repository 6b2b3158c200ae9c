package com.jalretra.vessel.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Base of the DAOs: holds the connection they work on and closes their statements and result
 * sets. The connection itself is closed by whoever opened it.
 */
public class BaseDAO {
	private static final Logger logger = Logger.getLogger(BaseDAO.class);

	protected Connection conn;

	public BaseDAO() {
	}

	public BaseDAO(Connection conn) {
		this.conn = conn;
	}

	/**
	 * A null result set is ignored. A close failure is logged, not thrown.
	 */
	protected void close(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (Exception e) {
			logger.error("Could not close result set.", e);
		}
	}

	/**
	 * A null statement is ignored. A close failure is logged, not thrown.
	 */
	protected void close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			logger.error("Could not close statement.", e);
		}
	}
}
