package com.dravanix.secumails.domain.iee_mail_log.model;

/**
 * KPI-Zusammenfassung für die IEE-Portalansicht: die aktuelle
 * {@link #rangeDays}-Zeitspanne gegenüber der vorausgehenden Spanne.
 */
public record MailLogKpiSummary(
        /**
         * Länge der Zeitspanne in Tagen.
         */
        int rangeDays,

        /**
         * Zählung der aktuellen Zeitspanne.
         */
        MailLogStatusCounts current,

        /**
         * Zählung der vorausgehenden Zeitspanne.
         */
        MailLogStatusCounts previous,

        /**
         * Ob die vorausgehende Zeitspanne vollständig erfasst ist.
         */
        boolean previousPeriodComplete,

        /**
         * Ob überhaupt Einträge vorhanden sind.
         */
        boolean hasAnyEntries
) {}
