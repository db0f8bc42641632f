/*
 * Answers the `listAvailableAccessRoles` query. It turns every available role into a view and
 * returns them sorted in ascending order by each role's `order` value.
 */
package com.dravanix.dataroom.domain.access.graphql.availableroles;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AvailableAccessRoles;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsQuery;

import java.util.Collection;
import java.util.Comparator;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class ListAvailableAccessRolesGraphQlService {

    private final AvailableAccessRoles availableAccessRoles;

    @DgsQuery(field = "listAvailableAccessRoles")
    public Collection<AvailableAccessRoleGraphQlView> listAvailableAccessRoles() {
        // Sorting happens on the view's int order. For example, roles with orders 3, 1 and 2 come
        // out as 1, 2, 3.
        return availableAccessRoles.all().stream()
                                   .map(AvailableAccessRoleGraphQlView::from)
                                   .sorted(Comparator.comparingInt(AvailableAccessRoleGraphQlView::getOrder))
                                   .toList();
    }
}
