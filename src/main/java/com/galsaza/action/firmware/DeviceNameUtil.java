/*
 * Lower-cases a device name, removes every "wiimu" substring, then drops one leading dot or
 * hyphen; null gets a fixed string.
 */
package com.galsaza.action.firmware;

public class DeviceNameUtil {
    public static String normalizeName(String name) {
        if(name == null) {
        	return "10.10.10";
        }
    	
        String result = name.toLowerCase();
        if (result.contains("wiimu")) {
            result = result.replace("wiimu", "");
        }
        // Example: "WiiMU-Speaker" becomes "-speaker", then "speaker". The length check keeps a
        // lone "." or "-" as it is.
        if(result.length() > 1 && (result.startsWith(".") || result.startsWith("-"))) {
        	result = result.substring(1);
        }
        return result;
    }
}
