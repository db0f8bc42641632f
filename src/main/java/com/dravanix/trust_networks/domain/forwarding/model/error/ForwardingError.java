/*
 * Contract for forwarding errors: a reason code plus an optional, chainable cause.
 */
package com.dravanix.trust_networks.domain.forwarding.model.error;

import java.util.Optional;

public interface ForwardingError {

    ForwardingErrorCode getReason();
    Optional<ForwardingError> getCause();

}
