package com.jalretra.vessel.vo;

import java.util.Iterator;
import java.util.List;

public class Voyage
{
	private String vessel;
	private int voyage;
	
	/**
	 * @return Returns the vessel.
	 */
	public String getVessel()
	{
		return vessel;
	}
	/**
	 * @param vessel The vessel to set.
	 */
	public void setVessel(String vessel)
	{
		this.vessel = vessel;
	}
	
	/**
	 * @return Returns the voyage.
	 */
	public int getVoyage()
	{
		return voyage;
	}
	/**
	 * @param voyage The voyage to set.
	 */
	public void setVoyage(int voyage)
	{
		this.voyage = voyage;
	}
	
	/**
	 * This overloads rather than overrides Object.equals; vessel matches ignoring case, and an
	 * unset vessel never matches.
	 */
	public boolean equals(String vessel, int voyage)
	{
		if (this.vessel == null)
		{
			return false;
		}
		if (this.vessel.equalsIgnoreCase(vessel) && this.voyage == voyage)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Every element must be a Voyage or the cast throws; an empty list returns false.
	 */
	public static boolean hasMatch(String vessel, int voyage, List values)
	{
		Iterator iter = values.iterator();
		while (iter.hasNext())
		{
			Voyage v = (Voyage)iter.next();
			if (v.equals(vessel, voyage))
			{
				return true;
			}
		}
		return false;
	}

	
}
