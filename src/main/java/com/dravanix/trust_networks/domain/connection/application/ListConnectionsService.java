/*
 * Returns one page of all connections, in every state, inside a read-only transaction. Paging and
 * sorting are delegated entirely to the reader through the given Pageable.
 */
package com.dravanix.trust_networks.domain.connection.application;

import com.dravanix.trust_networks.domain.connection.model.Connection;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class ListConnectionsService {
    private final ConnectionReader connectionReader;

    @Transactional(readOnly = true)
    public Page<Connection> listAll(Pageable pageable) {
        return connectionReader.findAll(pageable);
    }
}
