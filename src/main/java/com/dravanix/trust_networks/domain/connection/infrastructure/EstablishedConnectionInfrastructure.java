/*
 * Read-side adapter for EstablishedConnectionReader that delegates each query to the repository's
 * established-only methods. Callers get EstablishedConnection values directly and do not need to
 * check the state themselves, unlike with ConnectionInfrastructure's finders, which can return a
 * connection in any state.
 */
package com.dravanix.trust_networks.domain.connection.infrastructure;

import com.dravanix.trust_networks.domain.connection.application.EstablishedConnectionReader;
import com.dravanix.trust_networks.domain.connection.infrastructure.db.ConnectionDatabaseRepository;
import com.dravanix.trust_networks.domain.connection.model.EstablishedConnection;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.user.model.UserId;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class EstablishedConnectionInfrastructure implements EstablishedConnectionReader {

    private final ConnectionDatabaseRepository connectionDatabaseRepository;

    @Override
    public boolean hasAnyEstablishedConnections() {
        return connectionDatabaseRepository.hasAnyEstablishedConnections();
    }

    @Override
    public Page<EstablishedConnection> findAll(Pageable pageable) {
        return connectionDatabaseRepository.findAllEstablishedConnections(pageable);
    }

    @Override
    public Optional<EstablishedConnection> findByEmailDomain(ForwardEmailDomainName emailDomain) {
        return connectionDatabaseRepository.findEstablishedConnectionByForwardEmailDomain(emailDomain.getValue());
    }

    @Override
    public Optional<EstablishedConnection> findByConnectionUserId(UserId userId) {
        return connectionDatabaseRepository.findEstablishedConnectionByUserId(userId.getId());
    }
}
