/*
 * Unchecked exception carrying a connection error's code, with the message "Connection error: "
 * followed by that code string.
 */
package com.dravanix.trust_networks.domain.common.infrastructure.error;

import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.trust_networks.domain.connection.model.error.ConnectionError;

import lombok.Getter;

@Getter
public class ConnectionErrorException extends RuntimeException {

    /**
     * Because the field is transient, a deserialized exception holds null here.
     */
    private final transient ErrorCode errorReason;

    public ConnectionErrorException(ConnectionError error) {
        super("Connection error: " + error.getReason().getErrorCode());
        this.errorReason = error.getReason();
    }
}
