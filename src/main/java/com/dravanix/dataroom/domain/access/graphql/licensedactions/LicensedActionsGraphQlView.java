/*
 * An immutable GraphQL value holding the user's allowed actions, split into those the user is
 * licensed for and those the user is not. Instances come only from from, which maps domain
 * ActionName sets, or from union, which merges two views.
 */
package com.dravanix.dataroom.domain.access.graphql.licensedactions;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.ActionGraphQlView;
import com.dravanix.dataroom.domain.commons.model.ActionName;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = PRIVATE)
public class LicensedActionsGraphQlView {

    @NonNull
    Set<ActionGraphQlView> allowedActionsForWhichIAmLicensed;

    @NonNull
    Set<ActionGraphQlView> allowedActionsForWhichIAmNotLicensed;

    /**
     * Each ActionName is mapped through ActionGraphQlView.from into a new set, and names that map
     * to equal views collapse into one entry. A null argument fails at stream() before the
     * constructor runs.
     */
    public static LicensedActionsGraphQlView from(Set<ActionName> allowedActionsForWhichIAmLicensed,
                                                 Set<ActionName> allowedActionsForWhichIAmNotLicensed) {
        return new LicensedActionsGraphQlView(
                allowedActionsForWhichIAmLicensed.stream().map(ActionGraphQlView::from).collect(Collectors.toSet()),
                allowedActionsForWhichIAmNotLicensed.stream().map(ActionGraphQlView::from).collect(Collectors.toSet())
        );
    }

    /**
     * Merges each category separately into new sets and leaves both inputs unchanged. For example,
     * licensed {A} merged with licensed {A, B} gives {A, B}. An action licensed in one view and
     * not licensed in the other stays in both sets.
     */
    public LicensedActionsGraphQlView union(LicensedActionsGraphQlView licensedActions) {
        Set<ActionGraphQlView> licensedActionsUnion = Stream.concat(allowedActionsForWhichIAmLicensed.stream(), licensedActions.allowedActionsForWhichIAmLicensed.stream())
                .collect(Collectors.toSet());
        Set<ActionGraphQlView> notLicensedActionsUnion = Stream.concat(allowedActionsForWhichIAmNotLicensed.stream(), licensedActions.allowedActionsForWhichIAmNotLicensed.stream())
                .collect(Collectors.toSet());
        return new LicensedActionsGraphQlView(licensedActionsUnion, notLicensedActionsUnion);
    }

}
