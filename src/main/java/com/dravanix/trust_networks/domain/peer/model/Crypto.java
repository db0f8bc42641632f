/*
 * Shared algorithm constants: SHA-384 ECDSA signatures over 384-bit EC keys.
 */
package com.dravanix.trust_networks.domain.peer.model;

public class Crypto {

    private Crypto() {}

    public static final String SIGNATURE_ALGORITHM = "SHA384withECDSA";
    public static final String KEY_ALGORITHM = "EC";
    public static final int KEY_SIZE = 384;

}
