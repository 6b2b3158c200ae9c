package com.jalretra.vessel.vo;

import java.util.Comparator;

/**
 * This is used to compare trips by arrival date.
 */
public class TripArrivalComparator implements Comparator {
	public TripArrivalComparator() {
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		if (arg0 instanceof Trip && arg1 instanceof Trip) {
			Trip t1=(Trip)arg0;
			Trip t2=(Trip)arg1;
			// Both trips need arrival dates. Anything that is not a Trip compares equal.
			long delta=t1.getArrivalDate().getTimeInMillis()-t2.getArrivalDate().getTimeInMillis();
			return Long.signum(delta);
		}
		return 0;
		
	}

}
