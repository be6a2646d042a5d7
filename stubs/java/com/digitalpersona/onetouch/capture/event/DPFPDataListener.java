/*
 * Stand-in for the fingerprint reader's SDK: listener of acquired samples.
 */
package com.digitalpersona.onetouch.capture.event;

public interface DPFPDataListener {

    void dataAcquired(DPFPDataEvent evt);
}
