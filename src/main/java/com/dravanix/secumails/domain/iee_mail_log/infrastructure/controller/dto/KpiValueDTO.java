package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * One KPI value, carried together with the same aggregation over the directly preceding range.
 */
@Schema(name = "MailLogKpiValue",
        description = "One KPI, aggregated over the selected time range and over the equally long range directly before it")
public record KpiValueDTO(
        @Schema(description = "Aggregated value for the selected range")
        double value,
        @Schema(description = "Same aggregation over the preceding range of equal length")
        double previousValue
) {
}
