/*
 * Marker type for action names; it declares no members of its own.
 */
package com.dravanix.dataroom.domain.commons.model;

public interface ActionName {}
