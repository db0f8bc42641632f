/*
 * Wire form of one access, holding only its current and original accessible UUIDs.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model.dto;

import java.util.UUID;

public record ReleasableAccessDescriptorDTO(
    UUID accessibleUuid,
    UUID originalAccessibleUuid
) { }
