/*
 * Describes one forwarded file: its metadata, segments and per-recipient access descriptors. It is
 * built in two steps. First it is made from a stored file node with no descriptors, then it is
 * copied with descriptors attached.
 */
package com.dravanix.trust_networks.domain.forwarding.application.dto;

import com.dravanix.secumails.domain.delivery.infrastructure.SegmentPublicDTO;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingFileNode;

import java.util.List;
import java.util.UUID;

public record ForwardingFileDTO(UUID uuid,
                                String name,
                                long contentLength,
                                long lastModified,
                                int totalSegments,
                                List<SegmentPublicDTO> segments,
                                List<ForwardingAccessDescriptorDTO> accessDescriptors) {

    /**
     * Takes the metadata from the node and the segments from the caller. Access descriptors start
     * as an immutable empty list, so later calls must not try to add to them and should use the
     * other mapFrom instead.
     */
    public static ForwardingFileDTO mapFrom(ForwardingFileNode fileNode, List<SegmentPublicDTO> segments) {
        return new ForwardingFileDTO(fileNode.uuid(),
                fileNode.name(),
                fileNode.contentLength(),
                fileNode.lastModified(),
                fileNode.totalSegments(),
                segments,
                List.of());
    }

    /**
     * Copy-with step: keeps every field of the given DTO, including its segment list reference,
     * and replaces only the access descriptors.
     */
    public static ForwardingFileDTO mapFrom(ForwardingFileDTO fileNode, List<ForwardingAccessDescriptorDTO> accessDescriptors) {
        return new ForwardingFileDTO(fileNode.uuid(),
                fileNode.name(),
                fileNode.contentLength(),
                fileNode.lastModified(),
                fileNode.totalSegments(),
                fileNode.segments(),
                accessDescriptors);
    }

}
