/*
 * Kinds of classification change reported back in an operation result.
 */
package com.dravanix.dataroom.domain.classification.application;

public enum ContentClassificationOperation {
    SET,
    CHANGED,
    REMOVED
}
