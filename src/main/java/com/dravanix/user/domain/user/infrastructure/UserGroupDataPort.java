/*
 * Lists user groups for other parts, by id as text and name.
 */
package com.dravanix.user.domain.user.infrastructure;

import java.util.List;
import java.util.Optional;
import java.util.Set;

public interface UserGroupDataPort {

    Optional<Set<UserGroupDTO>> loadUserGroups(Set<String> groupIds);

    List<UserGroupDTO> listUserGroups();

    List<UserGroupDTO> listSortedUserGroups();
}
