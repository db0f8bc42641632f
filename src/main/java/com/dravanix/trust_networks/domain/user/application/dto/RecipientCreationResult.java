/*
 * Possible outcomes of an attempt to create a recipient: created, failed, or already existing.
 */
package com.dravanix.trust_networks.domain.user.application.dto;

public enum RecipientCreationResult {
  RECIPIENT_CREATED,
  COULD_NOT_CREATE_RECIPIENT,
  RECIPIENT_ALREADY_EXISTS;
}
