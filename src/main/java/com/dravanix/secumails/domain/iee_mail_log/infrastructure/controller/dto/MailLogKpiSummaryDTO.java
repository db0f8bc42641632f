/*
 * Turns a domain MailLogKpiSummary into four KPI pairs, each holding the current range's value and
 * the value for the equally long range before it. Two flags are passed through unchanged:
 * previousPeriodComplete tells clients whether to show trend deltas, and hasAnyEntries tells an
 * empty window apart from a log that has never held an entry.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import com.dravanix.secumails.domain.iee_mail_log.model.MailLogKpiSummary;
import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatusCounts;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(name = "MailLogKpiSummary",
        description = "KPI aggregates over the mail log for the selected time range, each paired with "
                + "the value of the equally long range directly before it")
public record MailLogKpiSummaryDTO(
        @Schema(description = "Number of processed emails (one per recipient)")
        KpiValueDTO processed,
        @Schema(description = "Share of processed emails delivered successfully, in percent (0-100); 0 when nothing was processed")
        KpiValueDTO deliveryRate,
        @Schema(description = "Number of failed emails")
        KpiValueDTO failed,
        @Schema(description = "Average number of processed emails per day of the range")
        KpiValueDTO dailyAverage,
        @Schema(description = "Whether the mail log fully covers the previous period. False when logging started "
                + "less than two ranges ago; the previous values are then not a meaningful comparison baseline "
                + "and clients should not render trend deltas")
        boolean previousPeriodComplete,
        @Schema(description = "Whether the mail log contains any entry at all, independent of the selected "
                + "range. Lets clients tell an empty window apart from an instance that has never processed a mail")
        boolean hasAnyEntries
) {

    /**
     * Reads the current and previous MailLogStatusCounts once and applies the same method to both,
     * so every pair is computed the same way. The daily average passes the same rangeDays for both
     * periods, which matches the rule that the previous range is as long as the current one.
     * Numeric counts are widened to double when each KpiValueDTO is built.
     */
    public static MailLogKpiSummaryDTO fromDomain(MailLogKpiSummary summary) {
        MailLogStatusCounts current = summary.current();
        MailLogStatusCounts previous = summary.previous();
        int rangeDays = summary.rangeDays();

        return new MailLogKpiSummaryDTO(
                new KpiValueDTO(current.processed(), previous.processed()),
                new KpiValueDTO(current.deliveryRatePercent(), previous.deliveryRatePercent()),
                new KpiValueDTO(current.failed(), previous.failed()),
                new KpiValueDTO(current.averagePerDay(rangeDays), previous.averagePerDay(rangeDays)),
                summary.previousPeriodComplete(),
                summary.hasAnyEntries()
        );
    }

}
