/*
 * Gives read access to the full list of ConnectedOrganization records.
 */
package com.dravanix.trust_networks.domain.peer.model;

import java.util.List;

/**
 * Port for reading the connected organizations.
 */
public interface ConnectedOrganizations {
    List<ConnectedOrganization> findAll();
}
