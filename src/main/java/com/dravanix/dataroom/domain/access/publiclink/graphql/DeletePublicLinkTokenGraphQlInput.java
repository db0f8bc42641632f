/*
 * Input for the public-link deletion mutation; Lombok's generated setter throws a
 * NullPointerException when given a null targetId.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import java.util.UUID;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class DeletePublicLinkTokenGraphQlInput {

    @NonNull
    UUID targetId;

}
