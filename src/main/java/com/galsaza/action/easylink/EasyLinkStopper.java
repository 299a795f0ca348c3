/*
 * Sends an HTTP GET with the command EasyLinkResponseStop to a device's httpapi.asp endpoint on
 * its own thread, so the caller never waits on the network. StopAsync makes and starts one thread
 * per call, and run passes the stored address to sendStopRequest. If the first attempt fails, the
 * request is tried once more after a 3 s pause.
 */
package com.galsaza.action.easylink;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EasyLinkStopper extends Thread 
{
	/**
	 * Returns as soon as the thread starts, and no result or error ever comes back to the caller.
	 */
	public static void StopAsync(String address) {
		EasyLinkStopper s = new EasyLinkStopper(address);
		s.start();
	}
	
	String address;
	public EasyLinkStopper(String address) { this.address = address; }
	
	@Override
	public void run() {
		super.run();
		sendStopRequest(address);
	}
	
	private void sendStopRequest(String address) {
		if (address == null) {
		    return;
		}
        
		String url1 = "http://" + address + "/httpapi.asp?command=EasyLinkResponseStop";
        
		HttpURLConnection connection = null;
        try {
        	URL url = new URL(url1);
        	connection = (HttpURLConnection)url.openConnection();
        	connection.setRequestMethod("GET");
        	// Connecting and reading are each limited to 3 s.
        	connection.setConnectTimeout(3000);
        	connection.setReadTimeout(3000);

        	connection.connect();            
        	// At most 100 bytes are read so the exchange completes, and they are never looked at.
        	InputStream inputStream = connection.getInputStream();
        	byte[] bb = new byte[100];
        	inputStream.read(bb);
        	
        	inputStream.close();
        	
        } catch (Exception e) {
        	// Any failure of the first attempt, a timeout included, ends up here. The first
        	// connection is dropped, the thread sleeps 3 s, and the same URL is tried once more
        	// with any failure of that try ignored.
        	e.printStackTrace();
            if (connection != null) {
                try { connection.disconnect(); }
                catch (Exception e2) {}
            }
            try { Thread.sleep(3000); }
            catch (InterruptedException e1) { e1.printStackTrace(); }
            
            // second attempt after a short pause
            HttpURLConnection connection1 = null;
	        try { 
	        	URL url = new URL(url1);
	
	        	connection1 = (HttpURLConnection)url.openConnection();
	        	connection1.setRequestMethod("GET");
	        	connection1.setConnectTimeout(3000);
	        	connection1.setReadTimeout(3000);
	
	        	connection1.connect();            
	        	InputStream inputStream = connection1.getInputStream();
	        	byte[] bb = new byte[100];
	        	inputStream.read(bb);
	        	
	        	inputStream.close();
	        	
	        } catch (Exception exxx) {
	       	}             
	        
            if (connection1 != null) {
                try { connection1.disconnect(); }
                catch (Exception e2) {}
            }
        }
        finally {
            // This runs on both the success path and the retry path.
            if (connection != null) {
                try { connection.disconnect(); }
                catch (Exception e) {}
            }
        }
	}
}
