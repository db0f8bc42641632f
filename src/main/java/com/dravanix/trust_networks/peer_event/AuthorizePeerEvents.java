/*
 * Filters candidate sets of share or delivery UUIDs down to the ones a given user may access. Each
 * method takes a candidate set and a user and returns a subset of that set, never new identifiers.
 * Only the share-keyed check declares the user as non-null, while both delivery checks accept a
 * null user. The own-deliveries check narrows further than the plain delivery check, keeping only
 * deliveries the user owns.
 */
package com.dravanix.trust_networks.peer_event;

import java.util.Set;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

public interface AuthorizePeerEvents {

    /**
     * Return the subset of {@code deliveryShareUuids} the given user has
     * access to.
     *
     * @param deliveryShareUuids the candidate set
     * @param userId             the requesting user
     * @return subset of {@code deliveryShareUuids} accessible by the user
     */
    Set<UUID> checkAccessToDeliveryShares(Set<UUID> deliveryShareUuids, UUID userId);

    /**
     * Same as {@link #checkAccessToDeliveryShares} but keyed on delivery
     * UUIDs instead of share UUIDs.
     *
     * @param deliveryUuids the candidate set of delivery UUIDs
     * @param userId        the requesting user, or {@code null}
     * @return subset of {@code deliveryUuids} accessible by the user
     */
    Set<UUID> checkAccessToDeliveries(Set<UUID> deliveryUuids, @Nullable UUID userId);

    /**
     * Same as {@link #checkAccessToDeliveries} but restricted to deliveries
     * owned by {@code userId}.
     *
     * @param deliveryUuids the candidate set of delivery UUIDs
     * @param userId        the requesting user, or {@code null}
     * @return subset of {@code deliveryUuids} owned by the user
     */
    Set<UUID> checkAccessToOwnDeliveries(Set<UUID> deliveryUuids, @Nullable UUID userId);
}
