/*
 * Pairs a sort direction with a sortable content property and converts the pair to a Spring Sort.
 * The default sorts by NAME ascending, and the generated of throws NullPointerException on a null
 * argument.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.application.GraphQlSortDirection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.data.domain.Sort;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(staticName = "of")
@Getter
public class DataroomContentGraphQlSort {
    @NonNull
    GraphQlSortDirection direction;
    @NonNull
    DataroomContentGraphQlSortProperty sortBy;

    public static DataroomContentGraphQlSort getDefault() {
        return DataroomContentGraphQlSort.of(
                GraphQlSortDirection.ASC,
                DataroomContentGraphQlSortProperty.NAME
        );
    }

    public Sort toSort() {
        // The direction passes over by enum name; Sort.Direction.fromString accepts ASC or DESC in
        // any case and throws IllegalArgumentException for anything else.
        return Sort.by(
                Sort.Direction.fromString(this.direction.name()),
                this.sortBy.getPropertyName()
        );
    }
}
