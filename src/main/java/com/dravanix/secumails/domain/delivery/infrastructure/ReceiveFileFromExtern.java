/*
 * For one fileUuid, createFileForDelivery comes first, then createSegmentForDelivery and
 * commitSegmentForDelivery for each segmentIndex.
 */
package com.dravanix.secumails.domain.delivery.infrastructure;

import java.io.InputStream;

/**
 * Receive-Use-Case für eingehende Datei-Inhalte aus einem externen System:
 * legt eine Datei an, schreibt ihre Segmente und committet sie.
 */
public interface ReceiveFileFromExtern {
    /**
     * Every method declares throws Exception, so callers must handle any checked failure.
     */
    FileNodePublicDTO createFileForDelivery (String filename, String deliveryShareUuid, long contentLength, long lastModified) throws Exception;
    void createSegmentForDelivery (String fileUuid, int segmentIndex, InputStream inputStream, long transferLength, long contentLength) throws Exception;
    /**
     * The commit takes the transfer hash and length, which SegmentPublicDTO exposes as
     * transferHash and transferLength.
     */
    void commitSegmentForDelivery (String fileUuid, int segmentIndex, String transferSegmentHash, long transferLength) throws Exception;
}
