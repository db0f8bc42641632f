/*
 * Decides whether a user needs an end-to-end delivery notification, which is required only when
 * the lookup finds no established connection for that user's id.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.model.IUser;
import com.dravanix.trust_networks.domain.connection.application.EstablishedConnectionReader;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.user.domain.user.infrastructure.IRedistributableE2EDeliveryNotificationChecker;

import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Component
@Log4j2
@RequiredArgsConstructor
public class FtnRedistributableE2EDeliveryNotificationChecker
        implements IRedistributableE2EDeliveryNotificationChecker {

  private final EstablishedConnectionReader establishedConnectionReader;

  @Override
  public boolean isNotificationRequired(IUser user) {
    // The user's UUID string is parsed into a UserId, and a malformed string makes UUID.fromString
    // throw IllegalArgumentException, which reaches the caller.
    return this.establishedConnectionReader
        .findByConnectionUserId(
            UserId.from(UUID.fromString(user.getUuid())))
        .isEmpty();
  }

}
