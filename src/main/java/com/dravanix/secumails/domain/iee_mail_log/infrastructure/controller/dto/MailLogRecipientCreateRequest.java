/*
 * Validated outcome for one recipient within a create request: the recipient must be non-blank and
 * status and method must be present. errorState is optional but capped at 1000 characters.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

@Schema(name = "MailLogRecipientCreate")
public record MailLogRecipientCreateRequest(
        @NotBlank String recipient,
        @NotNull IEEMailLogStatus status,
        @NotNull IEEEncryptionMethod encryptionMethod,
        @Size(max = 1000) String errorState
) {
}
