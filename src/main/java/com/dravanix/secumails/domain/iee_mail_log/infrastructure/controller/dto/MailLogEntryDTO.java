/*
 * Outbound view of one logged delivery to a single recipient, exposing the API enums rather than
 * the domain enums. messageId is described as the upstream trace identifier, which the create
 * request names traceId. errorMessage is documented as null when the mail was delivered.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import com.dravanix.domain.commons.model.UniformPreciseTime;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.UUID;

@Schema(name = "MailLogEntry")
public record MailLogEntryDTO(
        UUID id,
        String sender,
        String recipient,
        String subject,
        UniformPreciseTime createdAt,
        IEEMailLogStatus status,
        IEEEncryptionMethod encryptionMethod,
        @Schema(description = "Upstream trace identifier correlating this entry with the originating system's logs.", example = "trace-abc123")
        String messageId,
        @Schema(description = "Failure reason for this recipient; null when the mail was delivered.", example = "remote rejected: 550 5.1.1 mailbox unavailable",
                nullable = true)
        String errorMessage
) {
}
