/*
 * Builds an E2eeAccessTarget for a given partner server connector, or returns the ConnectorError
 * that prevented creating the connection.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model;

import com.dravanix.trust_networks.domain.connection.model.error.ConnectorError;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;

import io.vavr.control.Either;

public interface E2eeAccessTargetFactory {
    Either<ConnectorError, E2eeAccessTarget> create(PartnerServerConnector serverConnector);
}
