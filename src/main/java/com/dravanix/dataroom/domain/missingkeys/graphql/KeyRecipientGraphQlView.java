/*
 * Immutable GraphQL view pairing an access role id with its user's id.
 */
package com.dravanix.dataroom.domain.missingkeys.graphql;

import lombok.NonNull;
import lombok.Value;

@Value
public class KeyRecipientGraphQlView implements KeyInformationGraphQlView {
    @NonNull
    String id;
    String authorisedUserId;
}
