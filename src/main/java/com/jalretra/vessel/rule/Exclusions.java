/*
 * Holds one static string of single-quoted, comma-separated three-character vessel codes, grouped
 * under special and barge headings.
 */
package com.jalretra.vessel.rule;

public class Exclusions {
	
	public static String  excludedVessels =
		//special
		"'AIR','CHL','CNS','CRU','DIS','ENT','HAW','NAV','PAC','REL','SPI','TRD'," +
		//barge
		"'GLT','GTL','GL1','GL2','GL3'," +
		"'AMQ','BEL','CDA','CHN','CYP','ENG','HOL','KOR','PLP','SCO','THI'," +
		"'ASH','GRN','KGR','KYS','KYV','ADM','JCK','KDY','STI','UIL','MAS'";

}
