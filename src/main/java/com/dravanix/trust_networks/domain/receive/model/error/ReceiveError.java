/*
 * Common contract for receive-domain errors: each one exposes its error code.
 */
package com.dravanix.trust_networks.domain.receive.model.error;

public interface ReceiveError {

    ReceiveErrorCode getReason();

}
