/*
 * Decides whether recipients' email domains belong to the trust network, and which partner URL
 * serves a domain. Two sources feed it: connections, which are always consulted, and peer email
 * domains, which are consulted only when peer communication is enabled and an active identity key
 * exists. The batch check resolves each distinct domain against connections first, then lets the
 * peer pass turn false answers into true ones, with one domain-keyed cache shared by both passes.
 * URL lookup does the reverse: peers win, and connections are the fallback. Domains owned by our
 * own peer never count as peer matches.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.connection.infrastructure.IsEmailDomainInTrustNetworkInterface;
import com.dravanix.trust_networks.domain.common.infrastructure.TrustNetworkAvailability;
import com.dravanix.trust_networks.domain.connection.model.Connection;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.connection.model.PartnerUrl;
import com.dravanix.trust_networks.domain.peer.model.EmailDomain;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeer;
import com.dravanix.trust_networks.domain.peer.model.NetworkPeers;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomain;
import com.dravanix.trust_networks.domain.peer.model.PeerEmailDomains;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKey;
import com.dravanix.trust_networks.domain.peer.model.PeerIdentityKeys;

import io.vavr.control.Either;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class IsEmailDomainInTrustNetwork implements IsEmailDomainInTrustNetworkInterface {
    private final ConnectionReader connectionReader;
    private final TrustNetworkAvailability availability;
    private final PeerEmailDomains peerEmailDomains;
    private final PeerIdentityKeys peerIdentityKeys;
    private final NetworkPeers networkPeers;

    @Override
    @Transactional(readOnly = true)
    public Map<String, Boolean> isEmailDomainInTrustNetwork(List<String> emails) {
        final List<String> preprocessed = preprocessEmails(emails);
        if (preprocessed.isEmpty()) {
            return Map.of();
        }
        // Trust Networks Connections act as default and fallback in any case
        final Map<ForwardEmailDomainName, Boolean> cache = new HashMap<>();
        final Map<String, Boolean> result = resolveByConnection(preprocessed, cache);

        // Resolve by PeerEmailDomains
        if(availability.isPeerCommunicationEnabled()) {
            resolveByPeer(preprocessed, cache, result);
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * An address whose domain cannot be parsed maps to false without any lookup. The merge
     * function (b, b1) -> b is never reached, because preprocessEmails has already removed
     * duplicate strings.
     */
    private Map<String, Boolean> resolveByConnection(final List<String> emails, final Map<ForwardEmailDomainName, Boolean> cache) {
        return emails.stream()
                .collect(Collectors.toMap(s -> s,
                        s -> ForwardEmailDomainName.fromFullEmail(s)
                                .map(name -> cache.computeIfAbsent(name, this.connectionReader::isEmailDomainInTrustNetwork))
                                .getOrElse(false),
                        (b, b1) -> b, HashMap::new));
    }

    /**
     * Without an active identity key the connection results stand unchanged. Otherwise every
     * address is written again. True answers from connections stay in the cache and remain true,
     * while false ones are resolved again against peer domains. For example, x.org true by
     * connection stays true. y.org false by connection becomes true if another peer owns it, and
     * stays false if our own peer owns it.
     */
    private void resolveByPeer(List<String> emails, Map<ForwardEmailDomainName, Boolean> cache, Map<String, Boolean> result) {
        final Optional<PeerIdentityKey.Active> activeOptional = peerIdentityKeys.getActive();
        if (activeOptional.isEmpty()) {
            return;
        }
        // Sanitize cache before resolving by PeerEmailDomains
        cache.values().removeIf(b -> !b);
        final PeerIdentityKey.Active activeKey = activeOptional.get();
        emails.forEach(s -> result.put(s,
                ForwardEmailDomainName.fromFullEmail(s)
                        .map(name -> cache.computeIfAbsent(name, name1 -> isEmailDomainInTrustNetwork(activeKey, name1)))
                        .getOrElse(false)));
    }

    /**
     * False both when no peer has registered the domain and when our own peer owns it.
     */
    private boolean isEmailDomainInTrustNetwork(PeerIdentityKey.Active activeKey, ForwardEmailDomainName domainName) {
        final Optional<PeerEmailDomain> byDomain = peerEmailDomains.getByDomain(EmailDomain.from(domainName.getValue()));
        if (byDomain.isEmpty()) {
            return false;
        }
        // Domains owned by our own peer do not count as trust network domains
        return !Objects.equals(byDomain.get().peerId(), activeKey.getPeerId());
    }

    @Override
    @Transactional(readOnly = true)
    public Optional<URL> getTrustNetworkUrlForEmailDomain(String recipient) {
        final Either<?, ForwardEmailDomainName> domainName = ForwardEmailDomainName.fromFullEmail(recipient);
        if (domainName.isLeft()) {
            return Optional.empty();
        }
        final ForwardEmailDomainName value = domainName.get();

        // Peers take precedence over connections
        if (availability.isPeerCommunicationEnabled()) {
            final Optional<URL> trustNetworkPeerUrl = getTrustNetworkPeerUrlForEmailDomain(value);
            if (trustNetworkPeerUrl.isPresent()) {
                return trustNetworkPeerUrl;
            }

        }
        final Optional<URL> trustNetworkUrl = connectionReader.findByEmailDomain(value)
                .map(Connection::getPartnerUrl)
                .map(PartnerUrl::getUrl);
        if (trustNetworkUrl.isPresent()) {
            return trustNetworkUrl;
        }
        return Optional.empty();
    }

    /**
     * Each early exit returns empty: no active key, domain not registered by any peer, domain
     * owned by our own peer, owning peer unknown to networkPeers, or a peer url that
     * PartnerUrl.from rejects (its left becomes empty through toJavaOptional).
     */
    private Optional<URL> getTrustNetworkPeerUrlForEmailDomain(final ForwardEmailDomainName domainName) {
        Optional<PeerIdentityKey.Active> activeOptional = peerIdentityKeys.getActive();
        if (activeOptional.isEmpty()) {
            return Optional.empty();
        }
        Optional<PeerEmailDomain> byDomain = peerEmailDomains.getByDomain(EmailDomain.from(domainName.getValue()));
        if (byDomain.isEmpty()) {
            return Optional.empty();
        }
        final PeerIdentityKey.Active activeKey = activeOptional.get();
        final PeerEmailDomain domain = byDomain.get();
        // Domains owned by our own peer are not resolved to a peer URL
        if (Objects.equals(domain.peerId(), activeKey.getPeerId())) {
            return Optional.empty();
        }

        final Optional<NetworkPeer> peer = networkPeers.getByUuid(domain.peerId());
        if (peer.isEmpty()) {
            return Optional.empty();
        }
        return PartnerUrl.from(peer.get().url()).toJavaOptional().map(PartnerUrl::getUrl);

    }

    /**
     * Drops null and blank entries, trims the rest and removes exact duplicates. Distinct keeps
     * the first occurrence in encounter order, so later lookups run in input order.
     */
    private static List<String> preprocessEmails(final List<String> emails) {
        if (emails == null || emails.isEmpty()) {
            return List.of();
        }
        return emails.stream()
                .filter(Objects::nonNull)
                .map(String::trim)
                .filter(s -> !s.isEmpty())
                .distinct()
                .toList();
    }
}
