/*
 * Delivers a releasable-access batch to a partner server by posting it as JSON over a connector,
 * then folds the outcome into an Either whose success holds no value. Error responses and
 * transport exceptions both end as NOT_TRANSMITTED but are logged at different levels.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.http;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.infrastructure.http.RequestResult;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.PartnerResponseLog;
import com.dravanix.trust_networks.domain.e2ee_access.model.E2eeAccessTarget;
import com.dravanix.trust_networks.domain.e2ee_access.model.dto.ReleasableDeliveryDTO;
import com.dravanix.trust_networks.domain.e2ee_access.model.error.E2eeAccessDomainError;
import com.dravanix.trust_networks.domain.e2ee_access.model.error.E2eeAccessError;
import com.dravanix.trust_networks.domain.e2ee_access.model.error.E2eeAccessErrorCode;

import io.vavr.control.Either;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class HttpE2eeAccessTargetClient implements E2eeAccessTarget {

    private final ConnectorToPartnerServer httpClient;

    /**
     * Package-private, so instances come from the factory's method reference with an already
     * created connector.
     */
    HttpE2eeAccessTargetClient(ConnectorToPartnerServer connectorToPartnerServer) {
        this.httpClient = connectorToPartnerServer;
    }

    @Override
    public Either<E2eeAccessError, Void> sendReleasable(ReleasableDeliveryDTO releasableDeliveryDTO) {
        RequestResult result = httpClient.postJson(
                "/api/trustnetworks/v1/release/receive-pending",
                releasableDeliveryDTO,
                Void.class,
                response -> {
                    // Logs the status with a shortened body; the error returned here is the one
                    // read back from the result at the end of the method.
                    log.warn("Failed to notify partner about release. Status: {}, Body: {}", 
                            response.code(), PartnerResponseLog.truncateBodyForLog(response));
                    return E2eeAccessDomainError.from(E2eeAccessErrorCode.NOT_TRANSMITTED);
                }
        );

        if (result.wasSuccessfulWithResponse()) {
            // Void has no instances, so null is the only success value.
            return Result.success(null);
        }

        // An exception means no usable response arrived; it is logged with its stack trace and
        // mapped to the same NOT_TRANSMITTED code.
        if (result.getException() != null) {
            log.error("Failed to notify partner about release.", result.getException());
            return Result.fail(E2eeAccessDomainError.from(E2eeAccessErrorCode.NOT_TRANSMITTED));
        }

        // The cast relies on the stored error being the one built by the callback above.
        return Result.fail((E2eeAccessError) result.getError());
    }
}
