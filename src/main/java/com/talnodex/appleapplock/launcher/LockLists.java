/*
 * Holds static state shared across the app: the name of a preference key and six string lists
 * passed around by reference, each created empty when the class loads.
 */
package com.talnodex.appleapplock.launcher;

import java.util.ArrayList;

public class LockLists {
	
public static String deviceIdKey = "DEVICE_ID";
	
	public static ArrayList<String> appIcons = new ArrayList<String>();
	public static ArrayList<String> appNames = new ArrayList<String>();
	public static ArrayList<String> appLinks = new ArrayList<String>();
	public static ArrayList<String> fourthList = new ArrayList<String>();
	public static ArrayList<String> fifthList = new ArrayList<String>();
	public static ArrayList<String> sixthList = new ArrayList<String>();

}
