/*
 * Creates a delivery share from a forwarded delivery, stores the message origin if required, and
 * registers each message access descriptor against the new share. A failed descriptor registration
 * returns FAILED_TO_REGISTER_DELIVERY at once, leaving the share and any earlier descriptors in
 * place. Any thrown exception maps to the same code.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.PartnerDeliveryShareDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.ReceiveDeliveryFromPartner;
import com.dravanix.trust_networks.domain.e2ee_access.application.StoreAccessibleOrigin;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingDeliveryDTO;
import com.dravanix.trust_networks.domain.receive.application.dto.ReceiveAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@Log4j2
@RequiredArgsConstructor
public class RegisterForwardedDelivery {

  private final ReceiveDeliveryFromPartner receiveDeliveryFromPartner;

  private final RegisterAccessDescriptorForForwardedDelivery registerAccessDescriptor;

  private final StoreAccessibleOrigin storeAccessibleOrigin;

  public Either<ReceiveError, DeliveryShareDTO> register(
      ForwardingDeliveryDTO forwardingDeliveryDTO) {

    log.info("Registering forwarded delivery [{}]", forwardingDeliveryDTO.originalUuid());

    try {
      // Recipients are joined into one semicolon-separated string, so ["a@x", "b@y"] becomes
      // "a@x;b@y". The original UUID is passed as a string, and a literal 0 fills the sixth
      // argument.
      var deliveryShare = receiveDeliveryFromPartner.createDeliveryFromPartner(
          new PartnerDeliveryShareDTO(
              forwardingDeliveryDTO.subject(),
              forwardingDeliveryDTO.body(),
              forwardingDeliveryDTO.securityLevel(),
              forwardingDeliveryDTO.sender(),
              String.join(";", forwardingDeliveryDTO.recipients()),
              0,
              forwardingDeliveryDTO.originalUuid().toString(),
              forwardingDeliveryDTO.passwordHash(),
              forwardingDeliveryDTO.suppressNotification()));

      // Store origin metadata for the forwarded message if required
      storeAccessibleOrigin.storeForMessageIfRequired(forwardingDeliveryDTO, deliveryShare.messageUuid());

      // Register access descriptors
      for (var accessDescriptor : forwardingDeliveryDTO.messageAccessDescriptors()) {
        // Descriptors are registered against the new share's id, not the forwarded original UUID.
        // They run in list order, and the first failure ends the loop.
        var result = registerAccessDescriptor.register(
            deliveryShare.id().toString(),
            accessDescriptor.userEmail(),
            new ReceiveAccessDescriptorDTO(
                accessDescriptor.publicKeyHash(),
                accessDescriptor.accessKey()));

        // Here a failed descriptor is returned rather than thrown, and its specific error is
        // replaced by the delivery-level code.
        if (result.isLeft()) {
          log.error("Failed to register access descriptor for delivery share [{}]: {}",
              deliveryShare.id(), result.getLeft());
          return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.FAILED_TO_REGISTER_DELIVERY));
        }
      }

      // The share is returned only after every descriptor has registered, and an empty descriptor
      // list still succeeds.
      return Result.success(deliveryShare);
    } catch (Exception e) {
      log.error("Error while registering forwarded delivery: {}", e.getMessage(), e);
      return Result.fail(ReceiveDomainError.from(ReceiveErrorCode.FAILED_TO_REGISTER_DELIVERY));
    }
  }

}
