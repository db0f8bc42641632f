/*
 * Inbound body for logging one mail sent to several recipients. Validation rejects a blank sender
 * or subject, an empty recipient list, and any recipient failing its own constraints, checked
 * through the element-level Valid. traceId must be non-blank, at most 255 characters, and match
 * the pattern given in both the schema and the Pattern annotation, so those two must change
 * together.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.Pattern;
import jakarta.validation.constraints.Size;

import java.util.List;

@Schema(name = "MailLogEntryCreate")
public record MailLogEntryCreateRequest(
        @NotBlank String sender,
        @NotBlank String subject,
        @NotEmpty List<@Valid MailLogRecipientCreateRequest> recipients,
        @Schema(description = "Upstream trace identifier for correlating this delivery with the originating system's logs when investigating an error.",
                pattern = "^[A-Za-z0-9._:-]+$", example = "trace-abc123")
        @NotBlank @Size(max = 255)
        @Pattern(regexp = "^[A-Za-z0-9._:-]+$", message = "must contain only alphanumerics, dot, underscore, colon or hyphen")
        String traceId
) {
}
