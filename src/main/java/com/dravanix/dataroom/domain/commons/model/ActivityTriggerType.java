/*
 * Kind of trigger reported by ActionTrigger; UserActionTrigger always reports EXPLICIT.
 */
package com.dravanix.dataroom.domain.commons.model;

public enum ActivityTriggerType {
    EXPLICIT,
    IMPLICIT,
}
