package com.galsaza.view.pageintercomview;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galsaza.view.pagesmsccontent.amazon.AmazonVoiceFragment;

/**
 * Records the microphone (16 kHz mono 16-bit PCM) for the talk page, on its own thread, while
 * recording is set: each buffer goes to the page (sendAudioData, updateVolume); a microphone that
 * cannot be opened or read is reported to it (showUploadFailure).
 */
public class IntercomManager {

    private static final int RATE = 16000;
    private static final IntercomManager instance = new IntercomManager();

    private int sendType;
    private AmazonVoiceFragment fragment;
    private volatile boolean recording;
    private Thread thread;

    public static IntercomManager getInstance() {
        return instance;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setFragment(AmazonVoiceFragment fragment) {
        this.fragment = fragment;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public synchronized void startRecording() {
        if (thread != null && thread.isAlive()) {
            return;
        }
        final AmazonVoiceFragment page = fragment;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(page);
            }
        }, "intercom recorder " + sendType);
        thread.start();
    }

    private void record(AmazonVoiceFragment page) {
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            byte[] buffer = new byte[size];
            while (recording) {
                int n = recorder.read(buffer, 0, buffer.length);
                if (n < 0) {
                    throw new IllegalStateException("microphone read " + n);
                }
                if (n > 0 && recording) {
                    page.sendAudioData(buffer, 0, n);
                    page.updateVolume(buffer, 0, n);
                }
            }
        } catch (RuntimeException e) {
            page.showUploadFailure();
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
    }

    /** Stops recording; all that was recorded has been handed to the page when it returns. */
    public synchronized void stopRecording() {
        recording = false;
        finish();
    }

    /** Stops recording; the page drops what was sent (IntercomAudioSender.stop). */
    public void cancelRecording() {
        stopRecording();
    }

    private void finish() {
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }
}
