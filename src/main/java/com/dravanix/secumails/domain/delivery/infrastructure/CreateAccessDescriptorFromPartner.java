package com.dravanix.secumails.domain.delivery.infrastructure;

/**
 * Creates receiver-side {@code AccessDescriptor} records for files received
 * from a partner.
 */
public interface CreateAccessDescriptorFromPartner {

    /**
     * @param userUuid       target user
     * @param accessKey      the user's access key
     * @param publicKeyHash  hash of the user's public key
     * @param accessibleUuid the share, message or file the access is to
     */
    void createAccessDescriptor(
            String userUuid,
            String accessKey,
            String publicKeyHash,
            String accessibleUuid
    );
}
