/*
 * Kind of public-link change carried by a change signal: created or deleted.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

public enum PublicLinkChangeType { CREATED, DELETED }
