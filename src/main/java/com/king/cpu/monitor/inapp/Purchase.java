package com.king.cpu.monitor.inapp;

/**
 * A purchase as returned by the billing service: its JSON data and the data's signature.
 */
public class Purchase {
    String mOriginalJson;
    String mSignature;

    public Purchase(String originalJson, String signature) {
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
