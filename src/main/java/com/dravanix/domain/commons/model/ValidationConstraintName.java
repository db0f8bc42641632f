/*
 * Names the constraint a validation error was raised by, where the error code alone does not say.
 */
package com.dravanix.domain.commons.model;

public enum ValidationConstraintName {
    DISALLOWED_RECIPIENTS
}
