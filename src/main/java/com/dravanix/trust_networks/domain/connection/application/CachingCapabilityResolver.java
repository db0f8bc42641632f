/*
 * Builds a CapabilityEvaluator from this server's own capabilities and a partner's capabilities,
 * keeping partner capabilities in an in-memory map per PartnerServerConnector. When the map has no
 * entry, it falls back to the connector's value, then the peer store, then a fixed default. Any
 * value whose updatedAt is more than one day old is reloaded through PartnerCapabilitiesPort. A
 * successful reload is written to the connection or peer store and then to the map; a failed
 * reload keeps the old value. Reloads for the same connector run one at a time under a lock object
 * for that connector.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.Capabilities;
import com.dravanix.trust_networks.domain.connection.model.CapabilityEvaluator;
import com.dravanix.trust_networks.domain.connection.model.Features;
import com.dravanix.trust_networks.domain.connection.model.PeerCapabilities;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@RequiredArgsConstructor
class CachingCapabilityResolver implements CapabilityResolver {

	private final OwnCapabilityService ownCapabilityService;
	private final PartnerCapabilitiesPort partnerCapabilitiesPort;
	private final PlatformTransactionManager transactionManager;
	private final ConnectionTrigger connectionTrigger;
	private final PeerCapabilities peerCapabilities;

	/**
	 * Entries come only from successful loads and are never removed. A stale entry triggers a
	 * reload but stays until it is replaced.
	 */
	private final ConcurrentMap<PartnerServerConnector, Capabilities> cache = new ConcurrentHashMap<>();
	/**
	 * Holds one lock object per connector, created on first need and never removed. Threads
	 * loading the same partner share a lock, while different partners load in parallel.
	 */
	private final ConcurrentMap<PartnerServerConnector, Object> loadLocks = new ConcurrentHashMap<>();

	@Override
	public CapabilityEvaluator supports(PartnerServerConnector partnerServerConnector) {
		return CapabilityEvaluator.from(
			ownCapabilityService.get(),
			getOrLoadPartnerCapabilities(partnerServerConnector)
		);
	}

	private Capabilities getOrLoadPartnerCapabilities(PartnerServerConnector partnerServerConnector) {
		var capabilities = readCachedOrFallback(partnerServerConnector);
		if (!isStale(capabilities)) {
			return capabilities;
		}

		var lock = loadLocks.computeIfAbsent(partnerServerConnector, connector -> new Object());
		synchronized (lock) {
			// Reads again inside the lock, because another thread may have cached a fresh value
			// while this one waited. This avoids a second remote load.
			capabilities = readCachedOrFallback(partnerServerConnector);
			if (!isStale(capabilities)) {
				return capabilities;
			}

			// The stale value is passed as the fallback, so a failed load still returns the best
			// known capabilities.
			return loadAndCache(partnerServerConnector, capabilities);
		}
	}

	private Capabilities readCachedOrFallback(PartnerServerConnector partnerServerConnector) {
		var cached = cache.get(partnerServerConnector);
		if (cached != null) {
			return cached;
		}

		// This switch has no default branch and covers only these two connector types; updateDb
		// uses the same pattern. A new connector type would need a case in both.
		return switch (partnerServerConnector) {
			case PartnerServerConnector.ConnectionBased connectionBased -> connectionBased.getPartnerCapabilities();
			case PartnerServerConnector.PeerBased peerBased -> readPeerCapabilities(peerBased);
		};
	}

	private Capabilities readPeerCapabilities(PartnerServerConnector.PeerBased peerBased) {
		// The default for a peer with no stored capabilities is version 1, features CONNECTION_V1
		// and SECUMAILS_V1, and an updatedAt built from 0L. That timestamp is older than any
		// one-day threshold, so a load is always tried.
		return peerCapabilities.findByPeerId(peerBased.getPeerId())
			.orElseGet(() -> Capabilities.from(
				1,
				UniformPreciseTime.from(0L),
				Set.of(Features.CONNECTION_V1, Features.SECUMAILS_V1)
			));
	}

	private Capabilities loadAndCache(PartnerServerConnector partnerServerConnector, Capabilities fallback) {
		// An empty load returns the fallback and writes nothing to the store or the map.
		var loaded = partnerCapabilitiesPort.load(partnerServerConnector);
		if (loaded.isEmpty()) {
			return fallback;
		}

		var capabilities = loaded.get();
		// The store is updated before the map. If the write throws, the map keeps its old entry.
		updateDbTransaction(partnerServerConnector, capabilities);
		cache.put(partnerServerConnector, capabilities);
		return capabilities;
	}

	private void updateDbTransaction(PartnerServerConnector partnerServerConnector, Capabilities capabilities) {
		// Inside a read-only transaction, the write runs in a new writable transaction, because
		// REQUIRES_NEW suspends the current one. Otherwise it runs in whatever context is active.
		var shouldStartWriteTransaction =
			TransactionSynchronizationManager.isActualTransactionActive()
			&& TransactionSynchronizationManager.isCurrentTransactionReadOnly();

		if (shouldStartWriteTransaction) {
			var transactionTemplate = new TransactionTemplate(transactionManager);
			transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRES_NEW);
			transactionTemplate.setReadOnly(false);
			transactionTemplate.execute(status -> updateDb(partnerServerConnector, capabilities));
		} else {
			updateDb(partnerServerConnector, capabilities);
		}
	}

	/**
	 * Returns a null Void so it can serve as the TransactionTemplate callback result.
	 */
	private Void updateDb(PartnerServerConnector partnerServerConnector, Capabilities capabilities) {
		switch (partnerServerConnector) {
			case PartnerServerConnector.ConnectionBased connectionBased -> {
				var event = connectionBased.getEstablishedConnection().refresh(capabilities);
				connectionTrigger.trigger(event);
			}
			case PartnerServerConnector.PeerBased peerBased -> peerCapabilities.update(peerBased.getPeerId(), capabilities);
		}
		return null;
	}

	private boolean isStale(Capabilities partnerCapabilities) {
		// For example, if it is now noon, anything updated before noon the day before is stale. A
		// value exactly 24 hours old is not stale, because isBefore is strict.
		var cacheTtl = Duration.ofDays(1);
		var staleThreshold = UniformPreciseTime.now().getTime().minus(cacheTtl);
		return partnerCapabilities.getUpdatedAt().getTime().isBefore(staleThreshold);
	}

}
