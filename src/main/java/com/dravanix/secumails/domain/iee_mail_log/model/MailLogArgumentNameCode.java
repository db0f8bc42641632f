/*
 * Argument name codes that tag mail-log validation errors, each with a fixed dotted key exposed by
 * the Lombok getter.
 */
package com.dravanix.secumails.domain.iee_mail_log.model;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Argument-Kennungen für Validierungsfehler zu den
 * {@link com.dravanix.secumails.domain.iee_mail_log.model mail-log Domain-Modellfeldern}.
 */
@Getter
@AllArgsConstructor
public enum MailLogArgumentNameCode implements ArgumentNameCode {
    SUBJECT("mailLog.subject"),
    RECIPIENTS("mailLog.recipients"),
    ERROR_STATE("mailLog.errorState"),
    SEARCH_TERM("mailLog.searchTerm"),
    TRACE_ID("mailLog.traceId"),
    /**
     * The lone semicolon ends the constant list, so new constants can be added with a trailing
     * comma.
     */
    ;

    final String nameCode;
}
