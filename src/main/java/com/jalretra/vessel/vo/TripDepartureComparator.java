/*
 * Orders Trip objects latest departure first, then by the first itinerary leg: vessel ascending,
 * voyage and direction descending. Non-Trip arguments, or any exception raised while reading the
 * legs, make the pair compare as equal.
 */
package com.jalretra.vessel.vo;

import java.util.Comparator;

public class TripDepartureComparator 
implements Comparator
{

	public TripDepartureComparator()
	{

	}

	public int compare(Object arg0,
			Object arg1)
	{
		if (arg0 instanceof Trip && arg1 instanceof Trip)
		{
			Trip t1 = (Trip)arg0;
			Trip t2 = (Trip)arg1;
			
			// Later departures sort first; only the sign of the millisecond gap is returned.
			long result = t2.getDepartureDate().getTimeInMillis() - t1.getDepartureDate().getTimeInMillis();
			if (result != 0L)
			{
				return Long.signum(result);
			}

			try 
			{
				ItineraryLeg l1 = (ItineraryLeg)t1.getLegs().get(0);
				ItineraryLeg l2 = (ItineraryLeg)t2.getLegs().get(0);
				
				int val = l1.getVessel().compareTo(l2.getVessel());
				if (val != 0)
				{
					return val;
				}
				
				// A higher voyage sorts first: if l1 has voyage 3 and l2 has voyage 5, the result
				// is 2, so t2 comes before t1.
				val = l2.getVoyage() - l1.getVoyage();
				if (val != 0)
				{
					return val;
				}
				
				val = l2.getDir().compareTo(l1.getDir());
				return val;
			}
			catch (Exception ex)
			{
				return 0;
			}
		}
		return 0;
	}
}
