/*
 * Holds one firmware status reply as plain public fields, which parse fills from a JSON object
 * string. Each field is set only when its key is present, so a missing key leaves an int at 0 and
 * a string at null. A body that is not a JSON object, or a value that cannot be read as the
 * expected type, makes parse return null instead of a partly filled object. FirmwareUpdater's
 * poller reads this null result as a device that does not support the status command.
 */
package com.galsaza.action.firmware;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareStatus {
	 // status field
    public int status;
    // count field
    public int count;
    // dcount field
    public int dcount;
    // tsize field
    public int totalSize;
    // dsize field
    public int downloadSize;
    // csize field
    public int checkSize;
    // wsize field
    public int writeSize;
    // progress field
    public int progress;

    // name field
    public String name;
    // ver field
    public String version;
    // new_ver field
    public String newVersion;
    
    public static FirmwareStatus parse(String source) {
        FirmwareStatus fw = new FirmwareStatus();
        try {
            // This constructor throws JSONException for text that is not a JSON object, such as a
            // plain "unknown command" reply, so that reply ends in the catch below.
            JSONObject json = new JSONObject(source);
            if (json.has("status")) {
            	fw.status = json.getInt("status");
            }
            if (json.has("count")) {
            	fw.count = json.getInt("count");
            }
            if (json.has("dcount")) {
            	fw.dcount = json.getInt("dcount");
            }
            
            if (json.has("tsize")) {
            	fw.totalSize = json.getInt("tsize");
            }
            if (json.has("dsize")) {
            	fw.downloadSize = json.getInt("dsize");
            }
            
            if (json.has("csize")) {
            	fw.checkSize = json.getInt("csize");
            }
            if (json.has("progress")) {
            	fw.progress = json.getInt("progress");
            }
            
            if (json.has("name")) {
            	fw.name = json.getString("name");
            }
            if (json.has("ver")) {
            	fw.version = json.getString("ver");
            }
            if (json.has("new_ver")) {
            	fw.newVersion = json.getString("new_ver");
            }
            
            if (json.has("wsize")) {
            	fw.writeSize = json.getInt("wsize");
            }
            
            
        } catch (JSONException e) {
            // Fields read before the failing key are dropped with the object, so callers get
            // either every present key or null.
            fw = null;
            e.printStackTrace();
        }
        return fw;
    }
}
