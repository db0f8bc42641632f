/*
 * Kinds of change reported in a classification mutation result.
 */
package com.dravanix.dataroom.domain.classification.model;

public enum ContentClassificationMutationOperation {
    SET, CHANGED, REMOVED
}
