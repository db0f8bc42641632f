/*
 * Shared contract for add-forward-email-domain errors, exposing only their reason code.
 */
package com.dravanix.trust_networks.domain.connection.model.error.add_forward_email_domain;

public interface AddForwardEmailDomainNameError {
    AddForwardEmailDomainNameErrorCode getReason();
}
