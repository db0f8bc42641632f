/*
 * Closed set of two sort keys, CREATED_AT and STATUS, with no domain mapping of its own.
 */
package com.dravanix.secumails.domain.iee_mail_log.infrastructure.controller.dto;

public enum MailLogSortField {
    CREATED_AT,
    STATUS
}
