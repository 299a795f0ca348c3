/*
 * Starts a device firmware update through the device's HTTP command API, then polls the download
 * status and reports the outcome to an UpgradeListener. startUpdate and startUpdateOnPort call
 * onStart, send the start command and, on any response, create a fresh UpdateStatusPoller. The
 * poller queries the status command 500 ms after each reply that does not end the update. It ends
 * with onCompleted, onUpdateFailed, onTimeout or onFallbackToNoCmd. Each poller keeps its own
 * retry count, timing and last two parsed replies, while useProxyPort is static and shared by
 * every start request.
 */
package com.galsaza.action.firmware;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.theme.AppConfig;

import com.galsaza.action.log.printer.Logger;
import com.galsaza.app.ServerSettings;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUtils;
import com.galsaza.utils.http.EmptyCallback;
import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

public class FirmwareUpdater {
    private volatile static boolean updateRunning = false;
    /**
     * When true, and proxying is enabled in the app config, the start URL gets the phone's local
     * IP and a port appended after a colon.
     */
    public static boolean useProxyPort = true;

    /**
     * Polls one device's status. A new instance is made per started update, so retries, timing and
     * the previous replies start fresh each time.
     */
    private static class UpdateStatusPoller {
        private String deviceIp;
        private UpgradeListener listener;
        /**
         * Counts failed queries in a row. Any response with a non-null object resets it to 0.
         */
        private int retryCount = 0;
        /**
         * Start of the window in which replies with count 0 are tolerated. It is set at
         * construction and reset when a timeout is reported.
         */
        private long startTime = 0;
        private long lastCheckTime = 0;
        /**
         * Maximum time, in milliseconds (120 s), that replies may keep reporting count 0 before
         * onTimeout fires.
         */
        private long timeoutMs = 120000;

        /**
         * Latest and previous parsed replies. They are shifted only after the completion and
         * timeout checks, so those checks see older data.
         */
        FirmwareStatus curStatus;
        FirmwareStatus preStatus;

        public UpdateStatusPoller(String deviceIp, UpgradeListener listener) {
            this.deviceIp = deviceIp;
            this.listener = listener;
            startTime = System.currentTimeMillis();
        }

        /**
         * Queries again after 500 ms, posted to the main looper rather than slept there, where the
         * HTTP callbacks run.
         */
        public synchronized void start() {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryStatus();
                }
            }, 500L);
        }

        /**
         * Sends one status request. The callback either ends polling with a listener event or
         * schedules the next query through start().
         */
        private synchronized void queryStatus() {
            requestUpdateStatus(deviceIp, new EmptyCallback() {
                @Override
                public void onSuccess(Object data) {
                	Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess");
                	logDebug("onUpdteStart doGetUpdateStatus onSuccess");
                	// A missing response object is sent to onFailure, so it counts toward the
                	// 10-failure limit like a network error.
                	if (data == null) {
                		onFailure(new Exception("err"));
        				return;
        			} else {
        				HttpResponse2 response = (HttpResponse2)data;
        				if (response == null) {
        					onFailure(new Exception("err"));
        					return;
        				} else {

        					// Any reply clears the failure count, so only 10 failures in a row
        					// stop polling.
        					retryCount = 0;
        		            FirmwareStatus status = FirmwareStatus.parse(response.body);
        		            // A body that is not JSON, or that equals "unknown command" after
        		            // trimming and lower-casing, ends polling with onFallbackToNoCmd.
        		            if (status == null || (response.body != null && response.body.trim().toLowerCase().equals("unknown command"))) {
        		            	Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess unknown command");
        		                if (listener != null) {
        		                    listener.onFallbackToNoCmd();
        		                }
        		                return;
        		            }

        		            // preStatus still holds the reply from two polls back here, because
        		            // the shift happens below. Example: count 3 with dcount 3, then any
        		            // reply, then count 0 gives onCompleted.
        		            if (preStatus != null && preStatus.count > 0 && preStatus.count == preStatus.dcount && status.count == 0) {
        		                if (listener != null) {
        		                    listener.onCompleted();
        		                }
        		                Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess onCompleted");
        		                return;
        		            }

        		            // Count 0 alone does not stop polling. Example: with the window
        		            // starting at t, a count-0 reply at t+119.5 s polls again, while one
        		            // at t+120 s reports onTimeout and stops.
        		            if (status.count == 0) {
        	                    lastCheckTime = System.currentTimeMillis();

        	                    if (lastCheckTime - startTime >= timeoutMs) {
        	                    	Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess lEndTimer = System.currentTimeMillis()");
        	                        startTime = System.currentTimeMillis();
        	                        if (listener != null) {
        	                            listener.onTimeout();
        	                        }
        	                        return;
        	                    }
        	                }

        		            preStatus = curStatus;
        		            curStatus = status;
        		            // Status 6 means completion and statuses 2 and 5 mean failure. All
        		            // three stop polling, because only the final branch calls start().
        		            if (curStatus.status == 6) {
        		                if (listener != null) {
        		                    listener.onCompleted();
        		                }
        		            } else if (curStatus.status == 2) { //MV_UP_STATUS_DOWNLOAD_FAILED
        		            	Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess MV_UP_STATUS_DOWNLOAD_FAILED");
        		                if (listener != null) {
        		                    listener.onUpdateFailed(status, response.body);
        		                }
        		            } else if (curStatus.status == 5) { //MV_UP_STATUS_WRITE_FAILED
        		            	Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess MV_UP_STATUS_WRITE_FAILED");
        		                if (listener != null) {
        		                    listener.onUpdateFailed(status, response.body);
        		                }
        		            } else {
        		            	Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onSuccess statusListener.onUpdate(status, arg0)");
        		                if (listener != null) {
        		                    listener.onStatusChanged(status, response.body);
        		                }

        		                // This is the only place a successful reply schedules another
        		                // poll. Any status other than 2, 5 or 6 keeps the loop going.
        		                start();
        		            }
        				}
        			}

                }

                @Override
                public void onFailure(Exception arg0) {
                    Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater doGetUpdateStatus onUpdateStatusChecking onFailure");
                	logDebug("onUpdteStart doGetUpdateStatus onFailure");
                	// After 10 consecutive failures polling stops, and a listener, if set, is
                	// told the update failed.
                	retryCount ++;

                    if (retryCount >= 10) {
                        if (listener != null) {
                            listener.onUpdateFailed(null, null);
                        }
                    } else {
                        start();
                    }
                }
            });
        }



    }

    /**
     * Writes to the Android verbose log under a fixed tag, apart from the Logger output.
     */
    private static void logDebug(String msg) {
        Log.v("VERSION_CHECKER", msg);
    }

    private static void requestUpdateStart(String deviceIp, EmptyCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStart", deviceIp);

        AppConfig config = null;
        boolean proxyPortOn = config.proxyEnabled && useProxyPort;
        if(proxyPortOn) {
            url = url + String.format(":http://%s:%d", FirmwareUtils.getLocalIp(WAApplication.instance.getApplicationContext()), ServerSettings.phoneServerPort());
        }
        logDebug("onUpdteStart  entry url==>" + url);
        HttpClient2.get(url, callback);

    }

    /**
     * Same as requestUpdateStart, but with the caller's port instead of the phone server's.
     */
    private static void requestUpdateStartOnPort(String deviceIp, int port, EmptyCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=getMvRemoteUpdateStart", deviceIp);

        AppConfig config = null;
        boolean proxyPortOn = config.proxyEnabled && useProxyPort;
        if(proxyPortOn) {
            // The port is concatenated into the format pattern, so only the local IP is
            // substituted through %s.
            url = url + String.format( ":http://%s:" + port, FirmwareUtils.getLocalIp(WAApplication.instance.getApplicationContext()));
        }
        Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater onUpdateStart url= " + url);
        logDebug("onUpdteStart  entry url==>" + url);
        HttpClient2.get(url, callback);
    }

    /**
     * The status request never carries a proxy suffix. Its body is what FirmwareStatus.parse
     * reads.
     */
    private static void requestUpdateStatus(String deviceIp, EmptyCallback callback) {
        String url = String.format("http://%s/httpapi.asp?command=getMvRomDownloadStatus", deviceIp);
        logDebug("onUpdateStatusChecking  entry url==>" + url);
        Logger.log("FIRMWARE-UPDATE", "onUpdateStatusChecking  entry url==>" + url);
        HttpClient2.get(url, callback);
    }

    /**
     * onStart fires before the request is sent. Then either onStartFailed or a new poller follows.
     * listener may be null, and every call on it is guarded.
     */
    public static void startUpdate(final String deviceIp, final UpgradeListener listener) {
        updateRunning = false;
        if (listener != null) {
            listener.onStart();
        }
        
        requestUpdateStart(deviceIp, new EmptyCallback() {
			@Override
			public void onSuccess(Object data) {
				// A missing response goes through onFailure, so the listener sees onStartFailed
				// rather than a poller starting.
				if (data == null) {
					onFailure(new Exception("err"));
					return;
				} else {
					HttpResponse2 response = (HttpResponse2)data;
					if (response == null) {
						onFailure(new Exception("err"));
						return;
					} else {
						logDebug("onUpdteStart sucess==>" + response.body);
		                // Polling starts whatever the start reply says; the body is only logged.
		                new UpdateStatusPoller(deviceIp, listener).start();
					}
				}
				
			}

			@Override
			public void onFailure(Exception arg0) {
				logDebug("onUpdteStart failed");
				if (listener != null) {
	                listener.onStartFailed();
	            }
			}
		});
    }

    /**
     * Same flow as startUpdate, except that the start URL carries the given port and success is
     * also written to Logger.
     */
    public static void startUpdateOnPort(final String deviceIp, final int port, final UpgradeListener listener) {
        updateRunning = false;
        if (listener != null) {
            listener.onStart();
        }

        requestUpdateStartOnPort(deviceIp, port, new EmptyCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onFailure(new Exception("err"));
                    return;
                } else {
                    HttpResponse2 response = (HttpResponse2)data;
                    if (response == null) {
                        onFailure(new Exception("err"));
                        return;
                    } else {
                        Logger.log("FIRMWARE-UPDATE", "FirmwareNewUpdater onUpdateStart onSuccess");
                        logDebug("onUpdteStart sucess==>" + response.body);
                        new UpdateStatusPoller(deviceIp, listener).start();
                    }
                }

            }

            @Override
            public void onFailure(Exception arg0) {
                logDebug("onUpdteStart failed");
                if (listener != null) {
                    listener.onStartFailed();
                }
            }
        });
    }
}
