/*
 * Registers an access descriptor for a forwarded item. It validates the accessible UUID and the
 * recipient email, resolves the user by that email, validates the public key hash and access key,
 * and then asks the delivery side to create the descriptor. Each step returns an Either, so the
 * first Left ends the chain and is returned unchanged. Exceptions from the final creation call
 * become FAILED_TO_REGISTER_ACCESS_DESCRIPTOR, and emails are anonymized before they are logged.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.infrastructure.CreateAccessDescriptorFromPartner;
import com.dravanix.trust_networks.domain.receive.application.dto.ReceiveAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.receive.model.AccessKey;
import com.dravanix.trust_networks.domain.receive.model.AccessibleUuid;
import com.dravanix.trust_networks.domain.receive.model.PublicKeyHash;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveDomainError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveError;
import com.dravanix.trust_networks.domain.receive.model.error.ReceiveErrorCode;
import com.dravanix.trust_networks.domain.user.application.UserInformationService;
import com.dravanix.trust_networks.domain.user.model.User;
import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.util.LogMaskingUtil;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@Log4j2
@RequiredArgsConstructor
public class RegisterAccessDescriptorForForwardedDelivery {

  private final CreateAccessDescriptorFromPartner createAccessDescriptorFromPartner;

  private final UserInformationService userInformationService;

  public Either<ReceiveError, Void> register(
      String accessibleUuidStr,
      String userEmailStr,
      ReceiveAccessDescriptorDTO accessDescriptorDTO) {

    log.info("Registering access descriptor for accessible entity with id: {} and user: [{}]",
        accessibleUuidStr,
        LogMaskingUtil.anonymizeEmail(userEmailStr));

    // The nesting keeps every earlier validated value in scope for createAccessDescriptor, and the
    // order decides which error is reported. For example, a bad UUID together with a bad email
    // yields the UUID error, and the user is never looked up.
    return validateAccessibleUuid(accessibleUuidStr)
        .flatMap(accessibleUuid -> validateUserEmail(userEmailStr)
            .flatMap(userEmail -> resolveUserByEmail(userEmail)
                .flatMap(user -> validatePublicKeyHash(accessDescriptorDTO.publicKeyHash())
                    .flatMap(publicKeyHash -> validateAccessKey(accessDescriptorDTO.accessKey())
                        .flatMap(accessKey -> createAccessDescriptor(accessibleUuid, user,
                            publicKeyHash, accessKey))))));
  }

  /**
   * Left values from AccessibleUuid.from are cast to ReceiveError, the same pattern the email, key
   * hash and access key validators below use.
   */
  private Either<ReceiveError, AccessibleUuid> validateAccessibleUuid(String accessibleUuidStr) {
    return AccessibleUuid.from(accessibleUuidStr)
        .mapLeft(error -> (ReceiveError) error);
  }

  private Either<ReceiveError, UserEmail> validateUserEmail(String userEmailStr) {
    return UserEmail.from(userEmailStr)
        .mapLeft(error -> (ReceiveError) error);
  }

  private Either<ReceiveError, User> resolveUserByEmail(UserEmail userEmail) {
    log.debug("Resolving user by email: [{}]", LogMaskingUtil.anonymizeEmail(userEmail.getValue()));
    // Any lookup failure is logged and reported as USER_NOT_FOUND, whatever the underlying
    // UserError was.
    return userInformationService.loadUserByAddress(userEmail.getValue())
        .mapLeft(error -> {
          log.error("Failed to resolve user by email: [{}]",
              LogMaskingUtil.anonymizeEmail(userEmail.getValue()));
          return ReceiveDomainError.from(ReceiveErrorCode.USER_NOT_FOUND);
        });
  }

  private Either<ReceiveError, PublicKeyHash> validatePublicKeyHash(String publicKeyHashStr) {
    return PublicKeyHash.from(publicKeyHashStr)
        .mapLeft(error -> (ReceiveError) error);
  }

  private Either<ReceiveError, AccessKey> validateAccessKey(String accessKeyStr) {
    return AccessKey.from(accessKeyStr)
        .mapLeft(error -> (ReceiveError) error);
  }

  private Either<ReceiveError, Void> createAccessDescriptor(
      AccessibleUuid accessibleUuid,
      User user,
      PublicKeyHash publicKeyHash,
      AccessKey accessKey) {

    try {
      // All arguments go in as strings, in this order: the user's UUID, the access key, the key
      // hash and the accessible UUID.
      createAccessDescriptorFromPartner.createAccessDescriptor(
          user.getId().getId().toString(),
          accessKey.getValue(),
          publicKeyHash.getValue(),
          accessibleUuid.getValue().toString());
      log.info("Successfully registered access descriptor for accessible: {} and user: {}",
          accessibleUuid.getValue(), user.getId().getId());
      // Success carries no value, so null fills the Void slot.
      return Result.success(null);
    } catch (Exception e) {
      log.error("Error while registering access descriptor: {}", e.getMessage(), e);
      return Result.fail(
          ReceiveDomainError.from(ReceiveErrorCode.FAILED_TO_REGISTER_ACCESS_DESCRIPTOR));
    }
  }

}
