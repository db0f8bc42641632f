/*
 * Request shape for registering a forwarded file, carrying the file's metadata, the id of the
 * source it came from, and its access descriptors.
 */
package com.dravanix.trust_networks.domain.forwarding.application.dto;

import java.util.List;
import java.util.UUID;

public record ForwardingFileRegistrationDTO(String name,
                                            long contentLength,
                                            long lastModified,
                                            int totalSegments,
                                            UUID originalAccessibleUuid,
                                            List<ForwardingAccessDescriptorDTO> accessDescriptors) {

    /**
     * The DTO's uuid is stored as originalAccessibleUuid. Segments are dropped, because this
     * record has no field for them.
     */
    public static ForwardingFileRegistrationDTO fromForwardingFileDTO(ForwardingFileDTO fileDTO) {
        return new ForwardingFileRegistrationDTO(fileDTO.name(), fileDTO.contentLength(), fileDTO.lastModified(), fileDTO.totalSegments(), fileDTO.uuid(), fileDTO.accessDescriptors());
    }

}
