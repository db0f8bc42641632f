/*
 * Tells DGS which concrete GraphQL type a Pageable value has. Only DataroomContentItem views are
 * mapped, and any other view fails resolution with a RuntimeException naming its class.
 */
package com.dravanix.dataroom.domain.commons.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.DataroomContentItemGraphQlView;
import com.dravanix.domain.commons.graphql.PageableGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsTypeResolver;

@DgsComponent
public class PageableGraphQlViewTypeResolver {

    @DgsTypeResolver(name = "Pageable")
    public String resolvePageableGraphqlView(PageableGraphQlView pageableGraphqlView) {
        // Each new pageable view type needs its own branch here.
        if (pageableGraphqlView instanceof DataroomContentItemGraphQlView) {
            return "DataroomContentItem";
        } else {
            throw new RuntimeException("Invalid type: " + pageableGraphqlView.getClass().getName() + " found in PageableGraphqlViewTypeResolver");
        }
    }
}
