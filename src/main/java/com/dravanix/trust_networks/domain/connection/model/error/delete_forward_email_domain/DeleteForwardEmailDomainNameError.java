/*
 * Common type for deletion failures, exposing just the reason code.
 */
package com.dravanix.trust_networks.domain.connection.model.error.delete_forward_email_domain;

public interface DeleteForwardEmailDomainNameError {

    DeleteForwardEmailDomainNameErrorCode getReason();
}
