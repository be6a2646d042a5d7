/*
 * Stand-in for the fingerprint reader's SDK (a device): the called members only. No sample arrives
 * unless a caller hands one to the reader with DPFPCapture.deliver.
 */
package com.digitalpersona.onetouch;

import com.digitalpersona.onetouch.capture.DPFPCapture;

public class DPFPGlobal {

    private static final CaptureFactory FACTORY = new CaptureFactory();

    public static CaptureFactory getCaptureFactory() {
        return FACTORY;
    }

    public static class CaptureFactory {

        public DPFPCapture createCapture() {
            return new DPFPCapture();
        }
    }
}
