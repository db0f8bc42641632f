/*
 * Answers a partner's request for the public key of a local user address, mapped under the
 * user-information path and limited to ROLE_ESTABLISHED callers. The lookup is delegated to
 * LoadPublicKeyOfUser. A failed result becomes 404 with no body, and a success becomes 200 with
 * the key and its hash. The address is anonymized in every log line.
 */
package com.dravanix.trust_networks.domain.receive.infrastructure.controller;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.receive.application.LoadPublicKeyOfUser;
import com.dravanix.trust_networks.domain.receive.infrastructure.controller.dto.PublicKeyInformationDTO;
import com.dravanix.util.LogMaskingUtil;

import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(UserInformationController.USER_INFORMATION_PATH_PREFIX)
@RequiredArgsConstructor
@Log4j2
@Tag(name = "User information", description = "api for loading user information over the trust network")
public class UserInformationController {

    public static final String USER_INFORMATION_PATH_PREFIX = "/api/trustnetworks/v1/user-information";

    private final LoadPublicKeyOfUser loadPublicKeyOfUser;

    @GetMapping("/public-key/{address}")
    @ResponseStatus(HttpStatus.OK)
    @PreAuthorize("hasAuthority('ROLE_ESTABLISHED')")
    public ResponseEntity<PublicKeyInformationDTO> loadPublicKeyForAddress(@PathVariable final String address) {
        log.info("Loading public key for user with address: [{}]", LogMaskingUtil.anonymizeEmail(address));
        final var publicKeyResult = loadPublicKeyOfUser.byAddress(address);

        // Any failure of the lookup is reported as 404, so a caller cannot tell an unknown address
        // from another kind of failure.
        if (Result.hasFailed(publicKeyResult)) {
            log.info("No public key found for user with address [{}]", LogMaskingUtil.anonymizeEmail(address));
            return ResponseEntity
                    .status(HttpStatus.NOT_FOUND)
                    .body(null);
        }

        final var success = Result.getSuccess(publicKeyResult);

        log.info("Successfully loaded user with address [{}]", LogMaskingUtil.anonymizeEmail(address));
        // The key and hash are each optional on the loaded user and are sent as null when absent,
        // so a 200 response can still carry neither value.
        return ResponseEntity
                .status(HttpStatus.OK)
                .body(new PublicKeyInformationDTO(
                        success.getPublicKey().orElse(null),
                        success.getPublicKeyHash().orElse(null)
                ));
    }


}
