/*
 * Serves the listAssignableUserGroups query. It resolves the authenticated caller and rejects the
 * request unless that caller may manage group access. It then maps every group-with-count returned
 * by the application service into a view.
 */
package com.dravanix.dataroom.domain.access.graphql.assignableusergroups;

import com.dravanix.dataroom.domain.assignedaccessrole.application.ListAssignableUserGroupsService;
import com.dravanix.dataroom.domain.assignedaccessrole.application.ManageGroupAccessAuthorization;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.security.access.AccessDeniedException;

@DgsComponent
@AllArgsConstructor
public class ListAssignableUserGroupsGraphQlService {

  static final String USER_NOT_AUTHORIZED_MESSAGE = "The user is not authorized to list assignable user groups.";

  private final ListAssignableUserGroupsService listAssignableUserGroupsService;
  private final ManageGroupAccessAuthorization manageGroupAccessAuthorization;

  @DgsQuery
  public List<AssignableUserGroupGraphQlView> listAssignableUserGroups(DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
    var user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
    // The permission check runs before any listing, so an unauthorized caller causes no group
    // lookup. The denial surfaces as Spring Security's AccessDeniedException rather than as an
    // empty list.
    if (!manageGroupAccessAuthorization.mayManageGroupAccess(user.getId())) {
      throw new AccessDeniedException(USER_NOT_AUTHORIZED_MESSAGE);
    }

    // Once the check passes, every group the service returns is exposed in the service's order.
    // Nothing is filtered per caller.
    return listAssignableUserGroupsService.listAssignableUserGroupsWithMemberCount()
        .stream()
        .map(AssignableUserGroupGraphQlView::from)
        .toList();
  }

}
