/*
 * Exposes an action to GraphQL by the toString text of its ActionName; the private constructor
 * forces creation through from, and @NonNull rejects a null string.
 */
package com.dravanix.dataroom.domain.access.graphql.sharedviews;

import com.dravanix.dataroom.domain.commons.model.ActionName;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ActionGraphQlView {

	@NonNull
	String actionName;

	public static ActionGraphQlView from(ActionName actionName) {
		return new ActionGraphQlView(actionName.toString());
	}

}
