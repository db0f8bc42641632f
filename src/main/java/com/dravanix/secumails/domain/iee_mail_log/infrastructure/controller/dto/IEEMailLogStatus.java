/*
 * Wire-level mirror of the domain MailLogStatus with mappings both ways. Both switches are
 * exhaustive, so a constant added on either side fails compilation until it is mapped.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

import com.dravanix.secumails.domain.iee_mail_log.model.MailLogStatus;

public enum IEEMailLogStatus {
    DELIVERED,
    FAILED;

    public MailLogStatus toDomain() {
        return switch (this) {
            case DELIVERED -> MailLogStatus.DELIVERED;
            case FAILED -> MailLogStatus.FAILED;
        };
    }

    public static IEEMailLogStatus fromDomain(MailLogStatus s) {
        return switch (s) {
            case DELIVERED -> DELIVERED;
            case FAILED -> FAILED;
        };
    }

}
