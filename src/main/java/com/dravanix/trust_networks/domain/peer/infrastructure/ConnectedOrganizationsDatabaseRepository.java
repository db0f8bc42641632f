/*
 * Reads every recorded peer exchange row, turns each into a ConnectedOrganization with its
 * epoch-millisecond columns converted to Instants, and returns them ordered by
 * ConnectedOrganization::lastExchange, largest first.
 */
package com.dravanix.trust_networks.domain.peer.infrastructure;

import com.dravanix.trust_networks.domain.peer.model.ConnectedOrganization;
import com.dravanix.trust_networks.domain.peer.model.ConnectedOrganizations;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class ConnectedOrganizationsDatabaseRepository implements ConnectedOrganizations {

    private final PeerExchangeEntityRepository entityRepository;

    @Override
    public List<ConnectedOrganization> findAll() {
        // Loads the whole table without paging; the reversed comparator puts the largest
        // lastExchange value at index 0, and an empty table yields an empty list.
        return entityRepository.findAll().stream()
                .map(ConnectedOrganizationsDatabaseRepository::toOrganization)
                .sorted(Comparator.comparing(ConnectedOrganization::lastExchange).reversed())
                .toList();
    }

    private static ConnectedOrganization toOrganization(PeerExchangeDatabaseEntity entity) {
        return new ConnectedOrganization(
                entity.domain,
                entity.serverUrl,
                toInstant(entity.firstSentAt),
                toInstant(entity.lastSentAt),
                toInstant(entity.firstReceivedAt),
                toInstant(entity.lastReceivedAt));
    }

    /**
     * A null column means nothing has been stored for that direction yet, so null passes through
     * unchanged instead of failing on unboxing.
     */
    private static Instant toInstant(Long epochMillis) {
        return epochMillis == null ? null : Instant.ofEpochMilli(epochMillis);
    }
}
