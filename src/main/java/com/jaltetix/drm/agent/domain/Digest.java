package com.jaltetix.drm.agent.domain;

/** The content digest in a rights object (JSON): its algorithm and value. */
public class Digest {
    private String algorithm;
    private String value;

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
