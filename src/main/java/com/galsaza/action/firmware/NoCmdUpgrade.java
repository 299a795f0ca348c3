package com.galsaza.action.firmware;

import android.os.Handler;
import android.os.Looper;

import com.galsaza.utils.http.HttpClient2;
import com.galsaza.utils.http.HttpResponse2;

/**
 * Upgrade of a speaker that has only the older commands: getMvRemoteUpdateStartCheck starts its
 * own check and download, getMvRemoteUpdateStatus reports a step code, and once the image is in,
 * getMvRomBurnPrecent reports the write in percent. Polls once a second.
 */
public class NoCmdUpgrade {

    public interface NoCmdUpgradeListener {
        void onStart();

        void onStartFailed();

        /** 10: checking for a newer image. */
        void onChecking();

        /** 20: the speaker has the newest version. */
        void onNewest();

        /** 22: the image could not be fetched. */
        void onDownloadFailed();

        /** 25: downloading; no percent is given. */
        void onDownloadProgress();

        /** 31: the image is bad; the speaker restarts. */
        void onDownloadError();

        /** 32: downloaded. */
        void onDownloadDone();

        /** 40: checked and ready; the write follows. */
        void onDone();

        void onPercentStart();

        /** 0..100 written; 100 done, -100 the image was thrown away. */
        void onPercent(int percent);

        void onPercentFailed();

        /** The speaker stopped answering or gave a step it should not. */
        void onAbortUpgrade();
    }

    private static final int MAX_FAILURES = 10;

    private final String ip;
    private final NoCmdUpgradeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int failures;
    private boolean writing;

    private NoCmdUpgrade(String ip, NoCmdUpgradeListener listener) {
        this.ip = ip;
        this.listener = listener;
    }

    public static void start(String ip, final NoCmdUpgradeListener listener) {
        final NoCmdUpgrade upgrade = new NoCmdUpgrade(ip, listener);
        upgrade.send("getMvRemoteUpdateStartCheck", new Reply() {
            @Override
            void on(String body) {
                listener.onStart();
                upgrade.poll();
            }

            @Override
            void failed() {
                listener.onStartFailed();
            }
        });
    }

    private void poll() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send(writing ? "getMvRomBurnPrecent" : "getMvRemoteUpdateStatus", new Reply() {
                    @Override
                    void on(String body) {
                        int value;
                        try {
                            value = Integer.parseInt(body.trim());
                        } catch (NumberFormatException e) {
                            failed();
                            return;
                        }
                        failures = 0;
                        if (writing ? percent(value) : step(value)) {
                            poll();
                        }
                    }

                    @Override
                    void failed() {
                        if (++failures < MAX_FAILURES) {
                            poll();
                        } else if (writing) {
                            listener.onPercentFailed();
                        } else {
                            listener.onAbortUpgrade();
                        }
                    }
                });
            }
        }, 1000);
    }

    /** Reports a step; true while polling goes on. */
    private boolean step(int code) {
        switch (code) {
            case 10: listener.onChecking(); return true;
            case 20: listener.onNewest(); return false;
            case 22: listener.onDownloadFailed(); return false;
            case 25: listener.onDownloadProgress(); return true;
            case 31: listener.onDownloadError(); return false;
            case 32: listener.onDownloadDone(); return true;
            case 40:
                listener.onDone();
                listener.onPercentStart();
                writing = true;
                return true;
            default: listener.onAbortUpgrade(); return false;
        }
    }

    private boolean percent(int value) {
        listener.onPercent(value);
        return value != 100 && value != -100;
    }

    private void send(String command, final Reply reply) {
        HttpClient2.get(String.format("http://%s/httpapi.asp?command=%s", ip, command), new HttpClient2.Callback() {
            @Override
            public void onSuccess(Object data) {
                HttpResponse2 response = (HttpResponse2) data;
                if (response == null || response.code != 200 || response.body.contains("unknown command")) {
                    reply.failed();
                } else {
                    reply.on(response.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                reply.failed();
            }
        });
    }

    private abstract static class Reply {
        abstract void on(String body);

        abstract void failed();
    }
}
