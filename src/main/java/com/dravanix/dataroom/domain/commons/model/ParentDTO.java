/*
 * Subtype of ItemDTO that adds no members; it marks items typed as parents.
 */
package com.dravanix.dataroom.domain.commons.model;

public interface ParentDTO extends ItemDTO {}
