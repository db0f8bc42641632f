/*
 * Only two orderings exist; there is no unsorted value.
 */
package com.dravanix.dataroom.domain.commons.application;

/**
 * Sort direction as exposed on the GraphQL API.
 */
public enum GraphQlSortDirection {
    ASC,
    DESC
}
