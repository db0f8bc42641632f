/*
 * Wraps a non-null UUID; from rebuilds an id from a stored UUID and create makes a random one.
 */
package com.dravanix.secumails.domain.profiles.model.profile;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value(staticConstructor = "from")
public class ProfileId {

    @NonNull
    UUID id;

    public static ProfileId create() {
        return ProfileId.from(UUID.randomUUID());
    }

}
