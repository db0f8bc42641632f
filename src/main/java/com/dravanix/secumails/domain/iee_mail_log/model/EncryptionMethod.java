/*
 * Encryption methods that mail-log entries and statistics are counted under.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

/**
 * Verschlüsselungsverfahren für IEE-Konten.
 */
public enum EncryptionMethod {
    TLS,
    DRAVANIX,
    SMIME,
    DRAVANIX_LEVEL_1,
    DRAVANIX_LEVEL_2,
    DRAVANIX_LEVEL_3,
    DRAVANIX_LEVEL_4
}
