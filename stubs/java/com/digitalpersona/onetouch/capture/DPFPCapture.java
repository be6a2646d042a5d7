/*
 * Stand-in for the fingerprint reader's SDK (a device): a capture keeps its listeners and its
 * started state. A sample handed to the reader with deliver reaches the listeners of every started
 * capture.
 */
package com.digitalpersona.onetouch.capture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.digitalpersona.onetouch.DPFPSample;
import com.digitalpersona.onetouch.capture.event.DPFPDataEvent;
import com.digitalpersona.onetouch.capture.event.DPFPDataListener;

public class DPFPCapture {

    private static final List<DPFPCapture> CAPTURES = new CopyOnWriteArrayList<>();
    private final List<DPFPDataListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean started;

    public DPFPCapture() {
        CAPTURES.add(this);
    }

    public static void deliver(DPFPSample sample) {
        for (DPFPCapture c : CAPTURES) {
            if (c.started) {
                c.listeners.forEach(l -> l.dataAcquired(new DPFPDataEvent(c, sample)));
            }
        }
    }

    public void addDataListener(DPFPDataListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void startCapture() {
        started = true;
    }

    public void stopCapture() {
        started = false;
    }
}
