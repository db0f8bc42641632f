/*
 * Maps each ParentGraphQlView to the GraphQL type name DGS should use for Parent: dataroom views
 * become Dataroom and folder views become Folder.
 */
package com.dravanix.dataroom.domain.commons.graphql;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.dravanix.dataroom.domain.folder.graphql.FolderGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsTypeResolver;

@DgsComponent
public class ParentTypeResolver {

    @DgsTypeResolver(name = "Parent")
    public String resolveParent(ParentGraphQlView parentGraphQlView) {
        if (parentGraphQlView instanceof DataroomGraphQlView) {
            return "Dataroom";
        } else if (parentGraphQlView instanceof FolderGraphQlView) {
            return "Folder";
        } else {
            // Any other implementation of the marker interface is rejected at resolution time, and
            // the exception names its class.
            throw new IllegalArgumentException("Cannot cast type to ParentGraphQlView: " + parentGraphQlView.getClass().getName());
        }
    }
}
