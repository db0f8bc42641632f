/*
 * An Actor with no components, so all instances are equal to one another.
 */
package com.dravanix.dataroom.domain.commons.model.actor;

public record SystemActor() implements Actor {}
