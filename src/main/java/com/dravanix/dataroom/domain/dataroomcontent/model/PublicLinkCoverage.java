/*
 * Single-method lookup keyed by ParentId, so one answer applies to all content sharing that
 * parent.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;

/**
 * Determines whether the contents under a parent are covered by a public link.
 */
public interface PublicLinkCoverage {

    boolean isPubliclyShared(ParentId parentId);

}
