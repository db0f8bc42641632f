/*
 * Enumerates the constraint a RuleDTO applies, from domain, attachment size and subject to the
 * fixed NEVER and ALWAYS cases.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

public enum O365RuleConstraint {
    DOMAIN_AT,
    ATTACHMENT_SIZE,
    SUBJECT,
    NEVER,
    ALWAYS,
}
