package com.mibedor.feecha.android.util;

import com.mibedor.feecha.android.comms.serviceinitiator.ServiceUrls;
import com.mibedor.feecha.android.shared.SharedFeechaData;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FeechaUtil {

	/**
	 * This is public and mutable; isInProduction needs both this flag and a server URL containing
	 * "feecha11".
	 */
	public static boolean PRODUCTION = true; 
	/**
	 * Names are stored in lowercase, and lookups lowercase the current username with Locale.US
	 * first, so matching ignores case.
	 */
	private static Set<String> developerUsernames;
	static{
		developerUsernames = new HashSet<String>();
		developerUsernames.add("developer1");
		developerUsernames.add("developer2");
		developerUsernames.add("developer3");
		developerUsernames.add("developer4");
		developerUsernames.add("developer5");
		developerUsernames.add("developer6");
		developerUsernames.add("developer7");
	}
	

	
	private static Set<String> feechaEmployees;
	static{
		feechaEmployees = new HashSet<String>();
		feechaEmployees.add("employee1");
		feechaEmployees.add("employee2");
		feechaEmployees.add("employee3");
		feechaEmployees.add("employee4");
		feechaEmployees.add("employee5");
		feechaEmployees.add("employee6");
		feechaEmployees.add("employee7");
	}
	
	
	/**
	 * Returns the test feecha ids as a JSON array
	 */
	public static String getTestFeechaList(){
		// A fixed JSON array literal, returned as-is and not parsed here.
		String testFeechaListJson = "[24831284,24545005,26451117,26277558,23230271,24592090,25253308,24829617,"
				+ "21907495,25249134,25631997,24474198,22494209,20662533,21203070,20807574,"
				+ "22553828,25655400,26116294,25656342,25347698,23152012,24586653,24235051,"
				+ "23472374,21721794,24833469,25125564,24838363,21473325,24066160,25096324,"
				+ "24914688,24953386,22813915,22151253,23780627,25689419,24992689,25203666,"
				+ "23203229,25590048,23228936,25144817,25794019,25638806,25680124,20665814,"
				+ "26356342,25248022,25108820,24832276,25861540,24828941,25860004,24649780,"
				+ "25696033,25241971,25086996,23747196]";
		return testFeechaListJson;
	}
	
	/**
	 * Are we in a state to be in a production environment? 
	 * We are in the production state as long as 
	 * the server URL contains "feecha11" AND PRODUCTION is set to TRUE
	 */
	public static boolean isInProduction(){
		return (ServiceUrls.SERVER_URL.contains("feecha11")&& PRODUCTION?true:false);
	}
	/**
	 * See if the current user can be the developer.  This means he
	 * can see developer features.
	 * Is dependent on the Shared Feecha Data to know the current user
	 */
	public static boolean isDeveloper(){
		// Assumes getCurrentProfile() returns a profile; only the username is checked for null.
		boolean returnBool = false;
		if(SharedFeechaData.getInstance().getCurrentProfile().getUsername()!=null 
				&&SharedFeechaData.getInstance().getCurrentProfile().getUsername()!=""){
			String username = SharedFeechaData.getInstance().getCurrentProfile().getUsername().toLowerCase(Locale.US);
			returnBool = developerUsernames.contains(username);
		}
		return returnBool;
	}
	
	/**
	 * Unlike isDeveloper, this also requires a logged-in user. Developers count as employees too.
	 */
	public static boolean isCurrentUserFeechaEmployee(){
		boolean returnBool = false;
		if(SharedFeechaData.getInstance().getCurrentProfile().getUsername()!=null 
				&&SharedFeechaData.getInstance().getCurrentProfile().getUsername()!=""
				&&SharedFeechaData.getInstance().isUserLoggedIn()){
			String username = SharedFeechaData.getInstance().getCurrentProfile().getUsername().toLowerCase(Locale.US);
			returnBool = (developerUsernames.contains(username))
					||(feechaEmployees.contains(username));
		}
		return returnBool;
	}
	
}
