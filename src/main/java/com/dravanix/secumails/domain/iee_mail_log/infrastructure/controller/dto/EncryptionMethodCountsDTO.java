/*
 * Flattens a domain EncryptionMethodCounts into a fixed-shape record with one long per encryption
 * method, so the published schema lists every method as a required field instead of a map.
 * MailLogAggregateDTO uses it for the totals over the whole range.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethod;
import com.dravanix.secumails.domain.iee_mail_log.model.EncryptionMethodCounts;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * The schema is published as MailLogEncryptionMethodTotals, not under the record's name, so
 * renaming the record leaves the API contract unchanged while changing this name alters it.
 */
@Schema(name = "MailLogEncryptionMethodTotals",
        description = "Mail log entry counts per encryption method summed over the selected time range")
public record EncryptionMethodCountsDTO(
        @Schema(description = "Mails delivered via TLS", requiredMode = Schema.RequiredMode.REQUIRED) long tls,
        @Schema(description = "Mails delivered via DRAVANIX SecuMails", requiredMode = Schema.RequiredMode.REQUIRED) long dravanix,
        @Schema(description = "Mails delivered via S/MIME", requiredMode = Schema.RequiredMode.REQUIRED) long smime,
        @Schema(description = "Mails delivered as a SecuMail at security level 1", requiredMode = Schema.RequiredMode.REQUIRED) long dravanixLevel1,
        @Schema(description = "Mails delivered as a SecuMail at security level 2", requiredMode = Schema.RequiredMode.REQUIRED) long dravanixLevel2,
        @Schema(description = "Mails delivered as a SecuMail at security level 3", requiredMode = Schema.RequiredMode.REQUIRED) long dravanixLevel3,
        @Schema(description = "Mails delivered as a SecuMail at security level 4", requiredMode = Schema.RequiredMode.REQUIRED) long dravanixLevel4
) {

    /**
     * Calls count once per EncryptionMethod constant. A constant added to the domain enum is not
     * exposed until a component and a line are added here. Argument order must follow component
     * order: all seven are long, so swapping two still compiles but mislabels the values.
     */
    public static EncryptionMethodCountsDTO fromDomain(EncryptionMethodCounts counts) {
        return new EncryptionMethodCountsDTO(
                counts.count(EncryptionMethod.TLS),
                counts.count(EncryptionMethod.DRAVANIX),
                counts.count(EncryptionMethod.SMIME),
                counts.count(EncryptionMethod.DRAVANIX_LEVEL_1),
                counts.count(EncryptionMethod.DRAVANIX_LEVEL_2),
                counts.count(EncryptionMethod.DRAVANIX_LEVEL_3),
                counts.count(EncryptionMethod.DRAVANIX_LEVEL_4)
        );
    }

}
