/*
 * Conditions a RuleDTO can test; each is paired with an operator and a value.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure.controller.dto;

public enum IEERuleConstraint {
    ALL,
    ATTACHMENT,
    HOST_IS,
    SENDER_HOST_IS,
    SUBJECT_STARTS_WITH
}
