/*
 * Common view of connection errors, exposing the reason code of domain and validation errors
 * alike.
 */
package com.dravanix.trust_networks.domain.connection.model.error;

import com.dravanix.domain.commons.model.ErrorCode;

public interface ConnectionError {

    ErrorCode getReason();

}
