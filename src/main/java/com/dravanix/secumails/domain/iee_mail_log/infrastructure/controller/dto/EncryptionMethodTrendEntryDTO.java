/*
 * Per-day counterpart of EncryptionMethodCountsDTO, carrying one day's date plus the same seven
 * per-method counts, built from a domain EncryptionMethodTrendEntry. MailLogAggregateDTO maps
 * every trend entry through fromDomain to build the daily series it returns.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethodTrendEntry;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDate;

@Schema(description = "Daily counts of mail log entries grouped by encryption method")
public record EncryptionMethodTrendEntryDTO(
        @Schema(description = "Day in ISO-8601 (yyyy-MM-dd) UTC", example = "2026-05-29")
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
        LocalDate date,
        @Schema(description = "Mails delivered via TLS on this day")
        long tls,
        @Schema(description = "Mails delivered via DRAVANIX SecuMails on this day")
        long dravanix,
        @Schema(description = "Mails delivered via S/MIME on this day")
        long smime,
        @Schema(description = "Mails delivered as a SecuMail at security level 1 on this day")
        long dravanixLevel1,
        @Schema(description = "Mails delivered as a SecuMail at security level 2 on this day")
        long dravanixLevel2,
        @Schema(description = "Mails delivered as a SecuMail at security level 3 on this day")
        long dravanixLevel3,
        @Schema(description = "Mails delivered as a SecuMail at security level 4 on this day")
        long dravanixLevel4
) {

    /**
     * Copies the date unchanged and queries count per method in the same order as the record
     * components. Because the seven counts share the type long, a swapped argument would compile
     * silently and mislabel a series in the dashboard trend.
     */
    public static EncryptionMethodTrendEntryDTO fromDomain(EncryptionMethodTrendEntry entry) {
        return new EncryptionMethodTrendEntryDTO(
                entry.date(),
                entry.count(EncryptionMethod.TLS),
                entry.count(EncryptionMethod.DRAVANIX),
                entry.count(EncryptionMethod.SMIME),
                entry.count(EncryptionMethod.DRAVANIX_LEVEL_1),
                entry.count(EncryptionMethod.DRAVANIX_LEVEL_2),
                entry.count(EncryptionMethod.DRAVANIX_LEVEL_3),
                entry.count(EncryptionMethod.DRAVANIX_LEVEL_4)
        );
    }

}
