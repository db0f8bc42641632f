/*
 * Registers one file of a forwarded delivery. It creates the file node under the delivery, records
 * the file's origin when delivery data is found, and then registers each access descriptor for the
 * new file. Any exception, including a failed descriptor registration, is caught and reported as
 * FAILED_TO_REGISTER_DELIVERY, so the caller sees one error code. Steps that finished before a
 * failure are not undone here.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryDataPort;
import com.dravanix.secumails.domain.delivery.infrastructure.FileNodePublicDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.ReceiveFileFromExtern;
import com.dravanix.trust_networks.domain.e2ee_access.application.StoreAccessibleOrigin;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileRegistrationDTO;
import com.dravanix.trust_networks.domain.receive.application.dto.ReceiveAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@Log4j2
@RequiredArgsConstructor
public class RegisterFileForForwardedDelivery {

  private final ReceiveFileFromExtern receiveFileFromExtern;

  private final RegisterAccessDescriptorForForwardedDelivery registerAccessDescriptor;

  private final StoreAccessibleOrigin storeAccessibleOrigin;

  private final DeliveryDataPort deliveryDataPort;

  public Either<ReceiveError, FileNodePublicDTO> register(
      String deliveryShareUuid,
      ForwardingFileRegistrationDTO file) {
    log.info("Registering file for forwarded delivery with id: {}", deliveryShareUuid);

    try {
      // Parsing first means a malformed share id throws before any file node is created.
      var deliveryUuid = UUID.fromString(deliveryShareUuid);
      var fileNodeDTO = receiveFileFromExtern.createFileForDelivery(file.name(),
          deliveryUuid.toString(), file.contentLength(), file.lastModified());
      var originalFileUuid = UUID.fromString(fileNodeDTO.getUuid());
      // When no delivery data is found, the origin step is skipped without any log entry.
      deliveryDataPort.loadDeliveryData(deliveryUuid)
          .ifPresent(deliveryData -> storeAccessibleOrigin.storeForFileIfRequired(
              deliveryData,
              originalFileUuid,
              file));

      // A Left cannot be returned from inside forEach, so it is thrown as a RuntimeException and
      // caught by the outer handler. Descriptors after the failing one are not registered.
      file.accessDescriptors().forEach(ad -> {
        var result = registerAccessDescriptor.register(
            fileNodeDTO.getUuid(),
            ad.userEmail(),
            new ReceiveAccessDescriptorDTO(ad.publicKeyHash(), ad.accessKey()));
        if (result.isLeft()) {
          log.error("Failed to register access descriptor: {}", result.getLeft());
          throw new RuntimeException("Failed to register access descriptor: " + result.getLeft());
        }
      });

      return Result.success(fileNodeDTO);
    } catch (Exception e) {
      log.error("Error while registering forwarded delivery: {}", e.getMessage(), e);
      return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.FAILED_TO_REGISTER_DELIVERY));
    }
  }

}
