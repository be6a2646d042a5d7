/*
 * Stand-in for the fingerprint reader's SDK: a captured sample, as its bytes.
 */
package com.digitalpersona.onetouch;

public class DPFPSample {

    private final byte[] data;

    public DPFPSample(byte[] data) {
        this.data = data.clone();
    }

    public byte[] serialize() {
        return data.clone();
    }
}
