/*
 * A user group as other parts list it: its id as text and its name.
 */
package com.dravanix.user.domain.user.infrastructure;

public record UserGroupDTO(String id, String name) {
}
