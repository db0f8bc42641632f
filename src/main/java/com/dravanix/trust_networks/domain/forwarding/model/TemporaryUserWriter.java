/*
 * Stores temporary users and removes one by owner email under a pending-descriptor condition.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

public interface TemporaryUserWriter {
    void storeTemporaryUser(TemporaryUser temporaryUser);
    void deleteTemporaryUserIfNoRemotePendingAccessDescriptors(String remoteSecretShareOwnerEmail);
}
