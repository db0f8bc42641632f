/*
 * Calls a partner server's trust-networks HTTP endpoints through ConnectorToPartnerServer to
 * forward deliveries, files, access descriptors and public-key lookups. registerDelivery returns
 * the remote share id, which sendDeliveryFile and sendDelivery then use; sendDelivery also returns
 * the partner's delivery uuid for each recipient. File transfer first registers the file, then
 * uploads and commits each segment in order. Every method turns a RequestResult into an Either. A
 * successful response is mapped to a domain value, a transport exception becomes a NOT_TRANSMITTED
 * domain error, and any other outcome returns the error built by that call's response callback,
 * cast to ForwardingError.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.http;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.secumails.domain.delivery.infrastructure.DeliveryShareDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.FileNodePublicDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.RecipientDeliveryDTO;
import com.dravanix.secumails.domain.delivery.infrastructure.SegmentPublicDTO;
import com.dravanix.secumails.domain.delivery.model.SenderDeliveryDTO;
import com.dravanix.trust_networks.domain.connection.infrastructure.http.RequestResult;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.PartnerResponseLog;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingDeliveryDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileDTO;
import com.dravanix.trust_networks.domain.forwarding.application.dto.ForwardingFileRegistrationDTO;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardedDelivery;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingTarget;
import com.dravanix.trust_networks.domain.forwarding.model.PublicKeyInformation;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingDomainError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingErrorCode;
import com.dravanix.trust_networks.domain.receive.application.dto.ReceiveAccessDescriptorDTO;
import com.dravanix.trust_networks.domain.receive.infrastructure.controller.dto.PublicKeyInformationDTO;
import com.dravanix.trust_networks.domain.receive.infrastructure.controller.dto.SendDeliveryResponseDTO;
import com.dravanix.util.LogMaskingUtil;

import io.vavr.control.Either;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class HttpForwardingDeliveryClient implements ForwardingTarget {

  /**
   * One connector is shared by all calls, so every request goes to the same partner server.
   */
  private final ConnectorToPartnerServer httpClient;

  HttpForwardingDeliveryClient(ConnectorToPartnerServer connectorToPartnerServer) {
    this.httpClient = connectorToPartnerServer;
  }

  @Override
  public Either<ForwardingError, ForwardedDelivery> registerDelivery(ForwardingDeliveryDTO delivery) {
    // The callback logs the partner's status and truncated body and builds the HTTP error that is
    // later read back through getError.
    RequestResult result = httpClient.postJson(
        "/api/trustnetworks/v1/receive-delivery/register",
        delivery,
        DeliveryShareDTO.class,
        response -> {
          log.warn("Failed to register delivery [{}] with partner. Status: {}, Body: {}",
              delivery.originalUuid(), response.code(), PartnerResponseLog.truncateBodyForLog(response));
          return HttpForwardingError.from(ForwardingErrorCode.DELIVERYSHARE_REGISTRATION_FAILED, response.code());
        }
    );

    if (result.wasSuccessfulWithResponse()) {
      // Registration yields only the share id; the recipient-to-delivery map stays empty until
      // sendDelivery fills it.
      return Result.success(map((DeliveryShareDTO) result.getSuccess()));
    } else if (result.getException() != null) {
      log.error("Failed to register delivery with partner.", result.getException());
      return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
    }

    // With neither a response nor an exception, the error produced by the response callback is
    // returned.
    return Result.fail((ForwardingError) result.getError());
  }

  @Override
  public Either<ForwardingError, ForwardedDelivery> sendDelivery(
      ForwardedDelivery forwardedDelivery, boolean suppressNotification, List<SenderDeliveryDTO> senderDeliveries) {
    String path = "/api/trustnetworks/v1/receive-delivery/send";
    // A plain map is used as the JSON body; its keys are the field names sent to the partner, and
    // its values mix a string, a boolean and a list.
    Map<String, Object> requestBody = new HashMap<>();
    requestBody.put("deliveryShareId", forwardedDelivery.id().toString());
    requestBody.put("suppressNotification", suppressNotification);
    requestBody.put("senderDeliveries", senderDeliveries);

    RequestResult result = httpClient.postJson(
        path,
        requestBody,
        SendDeliveryResponseDTO.class,
        response -> {
          log.warn("Failed to send delivery [{}] with partner. Status: {}, Body: {}",
              forwardedDelivery.id(), response.code(), PartnerResponseLog.truncateBodyForLog(response));
          return HttpForwardingError.from(ForwardingErrorCode.NOT_TRANSMITTED, response.code());
        }
    );

    if (result.wasSuccessfulWithResponse()) {
      SendDeliveryResponseDTO responseDto = (SendDeliveryResponseDTO) result.getSuccess();
      // A successful call with no body counts as an empty recipient list, so the result keeps the
      // share id with an empty map instead of failing.
      if (responseDto == null) {
        responseDto = new SendDeliveryResponseDTO(List.of());
      }
      return Result.success(map(forwardedDelivery, responseDto));
    } else if (result.getException() != null) {
      log.error("Failed to send delivery with partner.", result.getException());
      return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
    }

    return Result.fail((ForwardingError) result.getError());
  }

  private ForwardedDelivery map(ForwardedDelivery forwardedDelivery, SendDeliveryResponseDTO dto) {
    Map<String, UUID> deliveryUuidsByEmail = new HashMap<>();
    for (RecipientDeliveryDTO recipientDelivery : dto.recipientDeliveries()) {
      if (recipientDelivery.recipientEmail() != null) {
        deliveryUuidsByEmail.put(
            recipientDelivery.recipientEmail().toLowerCase(Locale.ROOT), recipientDelivery.deliveryUuid());
      }
    }
    return new ForwardedDelivery(forwardedDelivery.id(), deliveryUuidsByEmail);
  }

  private ForwardedDelivery map(DeliveryShareDTO d) {
    return new ForwardedDelivery(d.id(), Map.of());
  }

  @Override
  public Either<ForwardingError, Boolean> sendDeliveryFile(
      UUID remoteDeliveryId, ForwardingFileDTO file) {
    // This gives /api/trustnetworks/v1/receive-delivery/<remoteDeliveryId>/file for registering
    // the file under the remote share.
    String path = "%s/%s/file"
        .formatted("/api/trustnetworks/v1/receive-delivery", remoteDeliveryId);

    ForwardingFileRegistrationDTO registrationDto =
        ForwardingFileRegistrationDTO.fromForwardingFileDTO(file);

    RequestResult registerResult = httpClient.postJson(
        path,
        registrationDto,
        FileNodePublicDTO.class,
        response -> HttpForwardingError.from(ForwardingErrorCode.FILES_REGISTRATION_FAILED, response.code())
    );

    if (!registerResult.wasSuccessfulWithResponse()) {
      if (registerResult.getException() != null) {
        log.error("Failed to register file with partner.", registerResult.getException());
        return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
      }
      log.error("Failed to register file. Status: {}", registerResult.getStatusCode());
      return Result.fail((ForwardingError) registerResult.getError());
    }
    // The uuid the partner assigned to the file is used in every segment upload and commit path
    // below.
    String remoteFileUuid = ((FileNodePublicDTO) registerResult.getSuccess()).getUuid();

    // Segments are handled one at a time in list order, each uploaded and then committed. The
    // first failure returns at once, and segments already committed stay on the partner.
    for (SegmentPublicDTO segment : file.segments()) {
      String segmentPath = "/api/trustnetworks/v1/receive-delivery/file/"
          + remoteFileUuid + "/segment/" + segment.getSegmentIndex();

      // Calling the supplier once per segment opens that segment's content only when it is about
      // to be uploaded.
      InputStream segmentContent = segment.getContentSupplier().get();
      Map<String, String> formFields = Map.of("contentLength", String.valueOf(segment.getContentLength()));
      RequestResult sendResult = httpClient.postMultipart(
          segmentPath,
          segmentContent,
          "files",
          formFields,
          response -> HttpForwardingError.from(ForwardingErrorCode.FILES_TRANSFER_FAILED, response.code()),
          response -> true
      );

      if (!sendResult.wasSuccessfulWithResponse()) {
        if (sendResult.getException() != null) {
          log.error("Failed to send segment with partner.", sendResult.getException());
          return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
        }
        log.error("Failed to send segment {} for file [{}]. Status: {}",
            segment.getSegmentIndex(), file.uuid(), sendResult.getStatusCode());
        return Result.fail((ForwardingError) sendResult.getError());
      }

      // A segment is committed right after its upload succeeds, before the next segment is
      // uploaded.
      Either<ForwardingError, Void> commitResult = commitSegment(remoteFileUuid, segment);
      if (commitResult.isLeft()) {
        log.error("Failed to commit segment {} for file [{}]", segment.getSegmentIndex(), file.uuid());
        return Result.fail(commitResult.getLeft());
      }
    }

    // This is reached only after every segment is uploaded and committed. With an empty segment
    // list, registration alone is enough to return true.
    return Result.success(true);
  }

  private Either<ForwardingError, Void> commitSegment(String remoteFileUuid, SegmentPublicDTO segment) {
    String path = "/api/trustnetworks/v1/receive-delivery/file/"
        + remoteFileUuid + "/segment/" + segment.getSegmentIndex() + "/commit";

    // A mutable map lets the hash key be left out when it is null. The body becomes {"segment":
    // {"transferHash": ..., "transferLength": ...}}.
    HashMap<String, Object> transferMap = new HashMap<>();
    if (segment.getTransferHash() != null) {
      transferMap.put("transferHash", segment.getTransferHash());
    }
    transferMap.put("transferLength", segment.getTransferLength());
    Map<String, Object> commitData = Map.of("segment", transferMap);

    RequestResult result = httpClient.postJson(
        path,
        commitData,
        Void.class,
        response -> HttpForwardingError.from(ForwardingErrorCode.FILES_TRANSFER_FAILED, response.code())
    );

    // Success is judged by status 200 or 201 alone because the call expects no body. Any other
    // status, including other 2xx codes, returns the callback's error.
    if (result.getStatusCode() == 200 || result.getStatusCode() == 201) {
      return Result.success(null);
    } else if (result.getException() != null) {
      log.error("Failed to commit segment with partner.", result.getException());
      return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
    }
    return Result.fail((ForwardingError) result.getError());
  }

  @Override
  public Either<ForwardingError, PublicKeyInformation.PublicKeyInformationBuilder> requestPublicKeyForUser(String emailAddress) {
    // URLEncoder applies form encoding to the email, so for example a space becomes '+' and '@'
    // becomes %40 in the path segment.
    var path = "/api/trustnetworks/v1/user-information/public-key/" +
        URLEncoder.encode(emailAddress, StandardCharsets.UTF_8);

    RequestResult result = httpClient.getJson(
        path,
        PublicKeyInformationDTO.class,
        response -> HttpForwardingError.from(ForwardingErrorCode.NOT_TRANSMITTED, response.code())
    );

    // 404 is checked before anything else and treated as success with a null key and null hash,
    // meaning the partner has no key for that user. The caller receives a builder to finish.
    if (result.getStatusCode() == 404) {
      return Result.success(
          PublicKeyInformation.builder().publicKey(null).publicKeyHash(null)
      );
    } else if (result.wasSuccessfulWithResponse()) {
      return Result.success(
          PublicKeyInformation.builder()
              .publicKey(((PublicKeyInformationDTO) result.getSuccess()).publicKey())
              .publicKeyHash(((PublicKeyInformationDTO) result.getSuccess()).publicKeyHash())
      );
    } else if (result.getException() != null) {
      // The email is anonymized before logging, in both failure branches.
      log.error("Failed to get public key for user [{}].", LogMaskingUtil.anonymizeEmail(emailAddress), result.getException());
      return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
    }

    log.warn("Failed to get public key for user [{}]. Status: {}", LogMaskingUtil.anonymizeEmail(emailAddress), result.getStatusCode());
    return Result.fail((ForwardingError) result.getError());
  }

  @Override
  public Either<ForwardingError, Void> registerAccessDescriptor(
      UUID accessibleUuid, String userEmail, String accessKey, String publicKeyHash) {
    // This gives
    // /api/trustnetworks/v1/receive-delivery/access-descriptor/<accessibleUuid>/<encoded email>.
    String path = "%s/access-descriptor/%s/%s"
        .formatted(
            "/api/trustnetworks/v1/receive-delivery",
            accessibleUuid,
            URLEncoder.encode(userEmail, StandardCharsets.UTF_8));

    // The DTO takes the public key hash first and the access key second, the reverse of this
    // method's parameter order.
    ReceiveAccessDescriptorDTO dto = new ReceiveAccessDescriptorDTO(publicKeyHash, accessKey);

    RequestResult result = httpClient.postJson(
        path,
        dto,
        Void.class,
        response -> {
          log.warn("Failed to register access descriptor for accessible [{}] with partner. Status: {}, Body: {}",
              accessibleUuid, response.code(), PartnerResponseLog.truncateBodyForLog(response));
          return HttpForwardingError.from(ForwardingErrorCode.NOT_TRANSMITTED, response.code());
        }
    );

    if (result.wasSuccessfulWithResponse()) {
      // The call expects no body, so success carries null.
      return Result.success(null);
    } else if (result.getException() != null) {
      log.error("Failed to register access descriptor with partner.", result.getException());
      return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
    }

    return Result.fail((ForwardingError) result.getError());
  }
}
