/*
 * API-facing mirror of the domain EncryptionMethod with one constant per domain constant, so the
 * wire enum can stay separate from the domain model.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;

public enum IEEEncryptionMethod {
    TLS,
    DRAVANIX,
    SMIME,
    DRAVANIX_LEVEL_1,
    DRAVANIX_LEVEL_2,
    DRAVANIX_LEVEL_3,
    DRAVANIX_LEVEL_4;

    /**
     * The switch expression has no default and so must be exhaustive: adding a constant here fails
     * compilation until it gets a case.
     */
    public EncryptionMethod toDomain() {
        return switch (this) {
            case TLS -> EncryptionMethod.TLS;
            case DRAVANIX -> EncryptionMethod.DRAVANIX;
            case SMIME -> EncryptionMethod.SMIME;
            case DRAVANIX_LEVEL_1 -> EncryptionMethod.DRAVANIX_LEVEL_1;
            case DRAVANIX_LEVEL_2 -> EncryptionMethod.DRAVANIX_LEVEL_2;
            case DRAVANIX_LEVEL_3 -> EncryptionMethod.DRAVANIX_LEVEL_3;
            case DRAVANIX_LEVEL_4 -> EncryptionMethod.DRAVANIX_LEVEL_4;
        };
    }

    /**
     * The same exhaustiveness holds in reverse, so a new domain constant breaks this switch at
     * compile time. A null argument makes the switch throw NullPointerException.
     */
    public static IEEEncryptionMethod fromDomain(EncryptionMethod m) {
        return switch (m) {
            case TLS -> TLS;
            case DRAVANIX -> DRAVANIX;
            case SMIME -> SMIME;
            case DRAVANIX_LEVEL_1 -> DRAVANIX_LEVEL_1;
            case DRAVANIX_LEVEL_2 -> DRAVANIX_LEVEL_2;
            case DRAVANIX_LEVEL_3 -> DRAVANIX_LEVEL_3;
            case DRAVANIX_LEVEL_4 -> DRAVANIX_LEVEL_4;
        };
    }

}
