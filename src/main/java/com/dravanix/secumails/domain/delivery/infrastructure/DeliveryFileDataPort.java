package com.dravanix.secumails.domain.delivery.infrastructure;

import java.util.List;
import java.util.UUID;

/**
 * Lese-Operationen für Dateien und Segmente eines Deliveries.
 */
public interface DeliveryFileDataPort {

    /** Alle {@link FileNodePublicDTO} für das Delivery. */
    List<FileNodePublicDTO> findFiles(UUID deliveryUuid);

    /** Ein einzelnes Segment einer Datei. */
    SegmentPublicDTO findSegment(UUID fileUuid, int segmentIndex);

    /**
     * {@code true}, wenn die Datei existiert.
     */
    boolean isFileExists(UUID fileUuid);
}
