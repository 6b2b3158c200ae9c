package com.jalretra.vessel.dao;

public class Constants {
	public static final String table = "PF_VVD_ITN_JALRETRA";
	
	
	/**
	 * @param name The table alias to prefix the columns with, or null
	 * @param ops The ops flag to filter on
	 * @param booking The booking flag to filter on
	 * @return The filter clause, empty for the current table
	 */
	public static String getFilter(String name, boolean ops, boolean booking) {
		if (name == null){
			name = "";
		}else{
			name += ".";
		}
		// While table is PF_VVD_ITN_JALRETRA this always returns an empty string. The booking and
		// ops clauses apply only to other tables.
		if (table.equals("PF_VVD_ITN_JALRETRA")){
			return "";
		}
		String filter = "";
		if (booking){
			filter += name + "and PVIM_GATES_BOOKING_FLAG='Y' ";
		}else{
			filter += name + "and PVIM_GATES_BOOKING_FLAG='N' ";
		}
		if (ops){
			filter += name + "and PVIM_OPS_FLAG='Y' ";
		}else{
			filter += name + "and PVIM_OPS_FLAG='N' ";
		}
		return filter;
	}
}
