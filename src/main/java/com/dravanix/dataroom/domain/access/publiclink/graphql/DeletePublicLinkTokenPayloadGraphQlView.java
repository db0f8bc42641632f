/*
 * Payload of the delete mutation, holding the UUID returned by the delete service.
 */
package com.dravanix.dataroom.domain.access.publiclink.graphql;

import java.util.UUID;

public record DeletePublicLinkTokenPayloadGraphQlView(UUID targetId) {
}
