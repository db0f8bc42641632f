/*
 * Marker type for whoever performs an action; UserActor and SystemActor implement it.
 */
package com.dravanix.dataroom.domain.commons.model.actor;

public interface Actor {}
