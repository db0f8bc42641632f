/*
 * Holds the fixed catalogue of known features as shared constants, grouped under one SECUMAILS
 * group and one CONNECTION group. Callers reference these constants rather than building Feature
 * values themselves.
 */
package com.dravanix.trust_networks.domain.connection.model;

/**
 * Summarizes all features and their versions.
 * That way there is an easy to read list of all feature groups.
 * Feature groups in the application-specific groups should be prefixed by the application name, e.g.
 * SECUMAILS.
 */
public final class Features {
    /**
     * Private and empty so the catalogue cannot be instantiated.
     */
    private Features() {
    }

    private static final String SECUMAILS = "SECUMAILS";
    public static final Feature SECUMAILS_V1 = Feature.of(SECUMAILS, "V1");
    public static final Feature SECUMAILS_E2EACCESSRELEASE = Feature.of(SECUMAILS, "E2EACCESSRELEASE");
    public static final Feature SECUMAILS_DOWNLOADEVENTS = Feature.of(SECUMAILS, "DOWNLOADEVENTS");
    public static final Feature SECUMAILS_WITHDRAWALEVENTS = Feature.of(SECUMAILS, "WITHDRAWALEVENTS");
    public static final Feature SECUMAILS_PASSWORDRESETEVENTS = Feature.of(SECUMAILS, "PASSWORDRESETEVENTS");
    public static final Feature SECUMAILS_SENDERSECUPASSRESET = Feature.of(SECUMAILS, "SENDERSECUPASSRESET");
    public static final Feature SECUMAILS_RECIPIENTNOTNOTIFIEDEVENTS = Feature.of(SECUMAILS, "RECIPIENTNOTNOTIFIEDEVENTS");

    private static final String CONNECTION = "CONNECTION";
    /**
     * Both this and SECUMAILS_V1 use the name V1, yet they differ because Feature equality also
     * compares the group.
     */
    public static final Feature CONNECTION_V1 = Feature.of(CONNECTION, "V1");

}
