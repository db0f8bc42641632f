/*
 * Builds one range's dashboard response by converting a domain MailLogAggregate field by field.
 * The trend goes entry by entry through EncryptionMethodTrendEntryDTO, the totals through
 * EncryptionMethodCountsDTO and the KPI summary through MailLogKpiSummaryDTO. The export row cap
 * is not part of the domain aggregate and is supplied by the caller.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import com.dravanix.secumails.domain.iee_mail_log.model.MailLogAggregate;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

/**
 * Everything the IEE dashboard needs for a range, in a single response: the daily trend, the
 * per-method totals, the KPI summary and the export row cap.
 */
@Schema(name = "MailLogAggregate",
        description = "All reporting aggregates the IEE dashboard needs for the selected time range")
public record MailLogAggregateDTO(
        @Schema(description = "One entry per day of the range, oldest first; days without traffic are included as zeros so the series always covers the full range",
                requiredMode = Schema.RequiredMode.REQUIRED)
        List<EncryptionMethodTrendEntryDTO> trend,

        @Schema(description = "Counts per encryption method summed over the whole range",
                requiredMode = Schema.RequiredMode.REQUIRED)
        EncryptionMethodCountsDTO encryptionMethodTotals,

        @Schema(description = "KPI aggregates for the range, each paired with the value of the equally long range directly before it",
                requiredMode = Schema.RequiredMode.REQUIRED)
        MailLogKpiSummaryDTO kpi,

        @Schema(description = "Row cap the CSV export truncates to, so the dashboard can warn about it before an export runs. Configured per deployment, hence reported rather than assumed",
                requiredMode = Schema.RequiredMode.REQUIRED)
        int maxExportRows
) {

    /**
     * map followed by toList keeps the domain list's order, so the oldest-first, zero-filled
     * series the schema promises relies on the domain trend already having that shape.
     * Stream.toList returns an unmodifiable list.
     */
    public static MailLogAggregateDTO fromDomain(MailLogAggregate aggregate, int maxExportRows) {
        return new MailLogAggregateDTO(
                aggregate.trend().stream().map(EncryptionMethodTrendEntryDTO::fromDomain).toList(),
                EncryptionMethodCountsDTO.fromDomain(aggregate.methodTotals()),
                MailLogKpiSummaryDTO.fromDomain(aggregate.kpi()),
                maxExportRows
        );
    }

}
