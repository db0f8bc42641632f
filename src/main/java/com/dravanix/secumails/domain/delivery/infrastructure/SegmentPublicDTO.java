/*
 * Immutable view of one file segment, returned by DeliveryFileDataPort.findSegment; Lombok @Value
 * makes the fields private final.
 */
package com.dravanix.secumails.domain.delivery.infrastructure;

import java.io.InputStream;
import java.util.function.Supplier;

import lombok.Builder;
import lombok.Value;

/**
 * Remote DTO für ein Segment eines FileNode.
 * <p/>Der contentSupplier liefert die InputStream-Daten des Segments.
 */
@Builder(builderClassName = "SegmentPublicDTOBuilder")
@Value
public class SegmentPublicDTO {
    String uuid;
    String storageSlotUuid;
    long contentLength;
    long transferLength;
    String transferHash;
    int segmentIndex;
    /**
     * Holds a Supplier rather than a stream, so content is opened only when a caller asks for it.
     */
    Supplier<InputStream> contentSupplier;
}
