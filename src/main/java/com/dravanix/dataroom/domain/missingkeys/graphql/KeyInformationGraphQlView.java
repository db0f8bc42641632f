/*
 * Marker type with no members, implemented by KeyRecipientGraphQlView.
 */
package com.dravanix.dataroom.domain.missingkeys.graphql;

public interface KeyInformationGraphQlView
{
}
