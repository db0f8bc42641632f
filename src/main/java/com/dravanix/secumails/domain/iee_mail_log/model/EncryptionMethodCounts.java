/*
 * Holds per-method message totals for a period. sumOf builds them by summing daily trend entries,
 * and count reads them, treating methods without an entry as zero.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Die Nachrichtenanzahl je {@link EncryptionMethod} (z.B. Zeitraum-Summe).
 * Methoden ohne Eintrag gelten als 0.
 */
public record EncryptionMethodCounts(Map<EncryptionMethod, Long> byMethod) {
    public EncryptionMethodCounts {
        // Map.copyOf makes an unmodifiable copy and throws NullPointerException on a null map, key
        // or value.
        byMethod = Map.copyOf(byMethod);
    }

    /**
     * Summiert die Methoden-Anteile mehrerer Tagesbuckets zur Gesamtverteilung
     * einer Zeitspanne.
     */
    public static EncryptionMethodCounts sumOf(List<EncryptionMethodTrendEntry> entries) {
        final var totals = new EnumMap<EncryptionMethod, Long>(EncryptionMethod.class);
        for (var entry : entries) {
            // Example: the days {TLS:3} and {TLS:2, SMIME:1} merge to {TLS:5, SMIME:1}; an empty
            // list yields an empty map.
            entry.counts().forEach((method, count) -> totals.merge(method, count, Long::sum));
        }
        return new EncryptionMethodCounts(totals);
    }

    /**
     * @return Nachrichtenanzahl der {@code method}; {@code 0}, falls keine Nachricht mit
     *         ihr verschlüsselt wurde.
     */
    public long count(EncryptionMethod method) {
        return byMethod.getOrDefault(method, 0L);
    }
}
