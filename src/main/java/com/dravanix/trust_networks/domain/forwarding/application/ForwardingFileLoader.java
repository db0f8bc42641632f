/*
 * Reads the files of a delivery share from the delivery domain's file port and turns each into a
 * ForwardingFileDTO carrying its segment data. Each external node is first mapped to a
 * ForwardingFileNode, whose segment count then drives one port call per segment, so the cost grows
 * with the total number of segments across all files. A separate existence check passes straight
 * through to the port.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryFileDataPort;
import com.dravanix.secumails.domain.delivery.infrastructure.FileNodePublicDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.SegmentPublicDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileDTO;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingFileNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Application service for loading files from the delivery domain.
 * This service provides a clean interface for retrieving file data
 * needed for forwarding operations.
 */
@Service
@RequiredArgsConstructor
@Log4j2
public class ForwardingFileLoader {

    private final DeliveryFileDataPort deliveryFileDataPort;

    /**
     * Loads all files from a delivery.
     * @param deliveryShareUuid The UUID of the delivery share
     * @return List of files belonging to the delivery, each with its loaded segments
     */
    public List<ForwardingFileDTO> loadFilesForForwarding(UUID deliveryShareUuid) {
        log.debug("Loading files for forwarding from deliveryShareUuid: {}", deliveryShareUuid);

        // A null file list from the port is treated as no files, giving an empty list instead of a
        // NullPointerException.
        return Optional.ofNullable(deliveryFileDataPort.findFiles(deliveryShareUuid))
                .orElse(List.of())
                .stream()
                .map(this::convertToForwardingFileDTO)
                .toList();
    }

    private ForwardingFileDTO convertToForwardingFileDTO(FileNodePublicDTO externalFileNode) {
        var internalFileNode = ForwardingFileNode.from(
                externalFileNode.getUuid(),
                externalFileNode.getName(),
                externalFileNode.getContentLength(),
                externalFileNode.getTotalSegments(),
                externalFileNode.getLastModified()
        );

        // Segments are loaded eagerly before the DTO is built, so every returned DTO already holds
        // all of its segment data.
        var fileSegments = loadSegmentsForFile(internalFileNode);
        return ForwardingFileDTO.mapFrom(internalFileNode, fileSegments);
    }

    private List<SegmentPublicDTO> loadSegmentsForFile(ForwardingFileNode fileNode) {
        List<SegmentPublicDTO> segments = new ArrayList<>();
        // Segment numbers run from zero to totalSegments minus one and are added in order; for
        // example, totalSegments 3 makes calls for 0, 1 and 2, and a count of zero yields an empty
        // list without calling the port.
        for (int segmentNumber = 0; segmentNumber < fileNode.totalSegments(); segmentNumber++) {
            SegmentPublicDTO segmentData = deliveryFileDataPort.findSegment(fileNode.uuid(), segmentNumber);
            segments.add(segmentData);
        }
        log.debug("Loaded {} segments for file: [{}]", segments.size(), fileNode.uuid());
        return segments;
    }

    /**
     * Checks if a file exists in the delivery domain.
     * @param fileUuid The UUID of the file to check
     * @return true if the file exists, false otherwise
     */
    public boolean isFileExists(UUID fileUuid) {
        return deliveryFileDataPort.isFileExists(fileUuid);
    }
}
