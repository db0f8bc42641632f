/*
 * Creates user accounts for delivery recipients and adds them to the groups configured as the
 * sign-up default for recipient deliveries. Each recipient is tried on its own. Failures are
 * logged and counted but never stop the loop or reach the caller.
 */
package com.dravanix.trust_networks.domain.receive.application;

import com.dravanix.trust_networks.domain.configuration.application.LoadConfigTrustNetworkService;
import com.dravanix.trust_networks.domain.user.application.CreateRecipientUserService;
import com.dravanix.trust_networks.domain.user.application.dto.RecipientCreationResult;
import com.dravanix.util.LogMaskingUtil;

import java.util.ArrayList;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@Log4j2
@RequiredArgsConstructor
public class RegisterRecipientUsersInFTNDefaultGroup {

  private final LoadConfigTrustNetworkService loadConfigTrustNetworkService;

  private final CreateRecipientUserService createRecipientUserService;

  public void createNewUsersAndAddToTrustNetworkDefaultGroup(List<String> recipients) {
    // Returning early skips loading the group configuration when there is no recipient to create.
    if (recipients.isEmpty()) {
      return;
    }

    var signUpGroupConfig = loadConfigTrustNetworkService.loadSignUpDefaultGroupRecipientDelivery();

    List<String> failedTries = new ArrayList<>();
    for (String recipient : recipients) {
      RecipientCreationResult recipientCreationResult = createRecipientUserService.createFrom(
          recipient,
          signUpGroupConfig.getGroupIds());
      switch (recipientCreationResult) {
        case RECIPIENT_CREATED -> log.info("New user created for recipient '{}'",
            LogMaskingUtil.anonymizeEmail(recipient));
        case COULD_NOT_CREATE_RECIPIENT -> {
          failedTries.add(recipient);
          log.error("Failed to create user for recipient '{}'",
              LogMaskingUtil.anonymizeEmail(recipient));
        }
        // Any other creation result is ignored and not logged.
        default -> {
        }
      }
    }

    // Only the count is logged, so two failures give "User creation failed for #2 recipient(s)".
    if (!failedTries.isEmpty()) {
      log.warn("User creation failed for #{} recipient(s)", failedTries.size());
    }

  }

}
