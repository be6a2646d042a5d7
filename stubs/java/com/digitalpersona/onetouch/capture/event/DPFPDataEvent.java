/*
 * Stand-in for the fingerprint reader's SDK: the event carrying an acquired sample.
 */
package com.digitalpersona.onetouch.capture.event;

import java.util.EventObject;

import com.digitalpersona.onetouch.DPFPSample;

public class DPFPDataEvent extends EventObject {

    private final DPFPSample sample;

    public DPFPDataEvent(Object source, DPFPSample sample) {
        super(source);
        this.sample = sample;
    }

    public DPFPSample getSample() {
        return sample;
    }
}
