/*
 * Passes segment uploads and segment commits for a forwarded delivery's file to the delivery side
 * and reports failure as an optional error instead of throwing. An empty Optional means success.
 * Any exception, including one from a malformed file UUID, is logged and mapped to a
 * segment-specific error code.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.secumails.domain.delivery.infrastructure.ReceiveFileFromExtern;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;

import java.io.InputStream;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@Log4j2
@RequiredArgsConstructor
public class SegmentForFileForwardedDelivery {

  private final ReceiveFileFromExtern receiveFileFromExtern;

  public Optional<ReceiveDomainError> commit(
      String fileUuid,
      int segmentNumber,
      String transferHash,
      long transferLength) {
    try {
      // The UUID is parsed and turned back into a string, so a malformed id fails before the
      // commit call. The hash and the length pass through unchanged.
      receiveFileFromExtern.commitSegmentForDelivery(UUID.fromString(fileUuid).toString(), segmentNumber,
          transferHash, transferLength);
      return Optional.empty();
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      return Optional
          .of(ReceiveDomainError.from(ReceiveErrorCode.FAILED_TO_COMMIT_SEGMENT));
    }
  }

  public Optional<ReceiveError> upload(
      String fileUuid,
      int segmentIndex,
      InputStream inputStream,
      long transferLength,
      long contentLength) {
    log.info("Uploading segment for forwarded delivery file with id: {}", fileUuid);

    try {
      // Upload uses the same parse-and-normalize step as commit, but it yields
      // FAILED_TO_UPLOAD_SEGMENT where commit yields FAILED_TO_COMMIT_SEGMENT.
      var stringUuid = UUID.fromString(fileUuid).toString();
      receiveFileFromExtern.createSegmentForDelivery(stringUuid, segmentIndex, inputStream,
          transferLength, contentLength);
    } catch (Exception e) {
      log.error("Error while registering forwarded delivery: {}", e.getMessage(), e);
      return Optional
          .of(ReceiveDomainError.from(ReceiveErrorCode.FAILED_TO_UPLOAD_SEGMENT));
    }
    return Optional.empty();
  }

}
