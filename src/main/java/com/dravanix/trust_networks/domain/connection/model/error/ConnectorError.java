/*
 * Names failures on the connector side; token creation is the only one listed.
 */
package com.dravanix.trust_networks.domain.connection.model.error;

public enum ConnectorError {
    TOKEN_CREATION_FAILED,
}
