/*
 * Holds the filter arguments for a content query: paging, file states, content type and a name. It
 * is built through of, and the private no-argument constructor leaves every field null.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.file.graphql.DataroomContentItemStateGraphQl;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

@NoArgsConstructor(force = true, access = AccessLevel.PRIVATE)
@AllArgsConstructor(staticName = "of")
@Getter
public class DataroomContentGraphQlFilter {
    DataroomContentGraphQlPage page;
    List<DataroomContentItemStateGraphQl> fileStates;
    DataroomContentType type;
    String name;
}
