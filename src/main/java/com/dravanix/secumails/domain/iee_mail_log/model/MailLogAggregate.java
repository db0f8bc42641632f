/*
 * Bundles a period's daily trend, its per-method totals and the KPI summary. from derives the
 * totals from the trend, so the two agree.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import java.util.List;

/**
 * Das fachliche Ergebnis einer IEE-Statistikabfrage.
 *
 * <ul>
 *   <li>{@link #trend} – Nachrichtenanzahl je Kalendertag und
 *       {@link EncryptionMethod Verschlüsselungsmethode},</li>
 *   <li>{@link #methodTotals} – {@code trend} zum Zeitraum-Gesamtanteil je Methode
 *       summiert,</li>
 *   <li>{@link #kpi} – die KPI-Zusammenfassung der aktuellen Zeitspanne gegenüber
 *       der vorausgehenden.</li>
 * </ul>
 */
public record MailLogAggregate(
        List<EncryptionMethodTrendEntry> trend,
        EncryptionMethodCounts methodTotals,
        MailLogKpiSummary kpi
) {
    /**
     * Baut den Aggregatswert aus dem Trend der aktuellen Zeitspanne;
     * {@code methodTotals} wird aus denselben Daten summiert.
     */
    public static MailLogAggregate from(List<EncryptionMethodTrendEntry> trend, MailLogKpiSummary kpi) {
        // The trend list is stored as given, not copied, while sumOf builds the totals from it at
        // this moment.
        return new MailLogAggregate(trend, EncryptionMethodCounts.sumOf(trend), kpi);
    }
}
