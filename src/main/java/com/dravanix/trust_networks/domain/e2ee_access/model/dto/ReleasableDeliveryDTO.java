/*
 * Request body posted to the partner: one owner and public key, with the list of accesses released
 * to them.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model.dto;

import java.util.List;

public record ReleasableDeliveryDTO(
    String owningUserEmail,
    /** All access descriptors in one delivery share this public key. */
    String publicKey,
    String publicKeyHash,
    List<ReleasableAccessDescriptorDTO> accessDescriptors
) { }
