package com.fenvorix.spk.model;

/**
 * One service key pair from the app configuration (e.g. the AI chat key, the speech key and resource id, the course
 * service signing key).
 */
public class AuthBean {

    private String keyId;
    private String keySecret;

    public String getKeyId() {
        return keyId;
    }

    public String getKeySecret() {
        return keySecret;
    }
}
