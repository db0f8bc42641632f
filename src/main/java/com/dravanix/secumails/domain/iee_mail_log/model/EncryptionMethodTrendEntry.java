/*
 * One day's message counts per encryption method, copied into an unmodifiable map and queried with
 * a zero default for absent methods.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import java.time.LocalDate;
import java.util.Map;

/**
 * Die Verschlüsselungsmethoden-Anteile eines Kalendertags: wie viele Nachrichten
 * an diesem Tag mit welcher {@link EncryptionMethod Methode} verschlüsselt wurden.
 */
public record EncryptionMethodTrendEntry(LocalDate date, Map<EncryptionMethod, Long> counts) {
    public EncryptionMethodTrendEntry {
        // Copying detaches the record from the caller's map; null keys or values throw
        // NullPointerException.
        counts = Map.copyOf(counts);
    }

    /**
     * @return Nachrichtenanzahl der {@code method} dieses Tags; {@code 0}, falls keine
     *         Nachricht mit ihr verschlüsselt wurde.
     */
    public long count(EncryptionMethod method) {
        return counts.getOrDefault(method, 0L);
    }
}
