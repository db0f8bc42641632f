package com.dravanix.secumails.domain.iee_mail_log.model;

import java.time.LocalDate;

/**
 * Anzahl je Kalendertag und {@link EncryptionMethod Verschlüsselungsmethode}.
 */
public record EncryptionMethodDailyCount(LocalDate date, EncryptionMethod encryptionMethod, long count) {}
