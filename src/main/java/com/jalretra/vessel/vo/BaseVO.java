package com.jalretra.vessel.vo;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This is used as the base class for all of the vo
 * classes. The main reason was to add some caching
 * attributes.
 * 
 */
public class BaseVO {
	protected Calendar loadDate = new GregorianCalendar();
	/**
	 * This value is negative because it is added to now. Subtracting 15 minutes gives the oldest
	 * load time still accepted.
	 */
	private final static int maxAgeMinites = -15; 
	
	/**
	 * Used as a simple check to see determine if the
	 * record is still valid
	 * 
	 * @return
	 */
	public boolean isValid() {
		// False once the record is more than 15 minutes old. For a record loaded at 10:00, the
		// cutoff at 10:16 is 10:01, so it is stale.
		Calendar expireDate = new GregorianCalendar();
		expireDate.add(Calendar.MINUTE,maxAgeMinites);
		if (loadDate.before(expireDate)) {
			return false;
		}
		return true;
		
	}

}
