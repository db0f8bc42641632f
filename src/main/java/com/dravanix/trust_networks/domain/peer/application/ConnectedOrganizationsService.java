/*
 * Spring service that exposes the full list of connected organizations, and listAll passes the
 * call straight through to ConnectedOrganizations with no filtering, paging or mapping.
 */
package com.dravanix.trust_networks.domain.peer.application;

import com.dravanix.trust_networks.domain.peer.model.ConnectedOrganization;
import com.dravanix.trust_networks.domain.peer.model.ConnectedOrganizations;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ConnectedOrganizationsService {

    private final ConnectedOrganizations connectedOrganizations;

    public List<ConnectedOrganization> listAll() {
        return connectedOrganizations.findAll();
    }
}
