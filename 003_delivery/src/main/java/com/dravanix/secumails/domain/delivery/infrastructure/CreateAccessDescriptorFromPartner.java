package com.dravanix.secumails.domain.delivery.infrastructure;

/**
 * Creates receiver-side {@code AccessDescriptor} records for files received
 * from a partner.
 */
public interface CreateAccessDescriptorFromPartner {

    /**
     * @param fileUuid            target {@code FileNode} UUID
     * @param recipientEmail      target user
     * @param storageSlotUuid     {@code AccessDescriptor} storage slot UUID
     * @param transferSegmentHash transfer hash of the file
     */
    void createAccessDescriptor(
            String fileUuid,
            String recipientEmail,
            String storageSlotUuid,
            String transferSegmentHash
    );
}
