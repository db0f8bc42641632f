/*
 * Port for sending one releasable delivery to a partner; a Left carries why it was not delivered,
 * a Right means it was.
 */
package com.dravanix.trust_networks.domain.e2ee_access.model;

import com.dravanix.trust_networks.domain.e2ee_access.model.dto.ReleasableDeliveryDTO;
import com.dravanix.trust_networks.domain.e2ee_access.model.error.E2eeAccessError;

import io.vavr.control.Either;

public interface E2eeAccessTarget {
    Either<E2eeAccessError, Void> sendReleasable(ReleasableDeliveryDTO releasableDeliveryDTO);
}
