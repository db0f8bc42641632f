/*
 * Reads the sign-up default group setting through LoadConfig under SignUpGroupConfig.CONFIG_KEY
 * and wraps it in a SignUpGroupConfig, which both the load and store services use as their
 * starting point.
 */
package com.dravanix.trust_networks.domain.configuration.application;

import com.dravanix.config.application.LoadConfig;
import com.dravanix.config.application.dto.Config;
import com.dravanix.config.application.dto.ConfigKey;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.configuration.infrastructure.SignUpGroupConfig;

import io.vavr.control.Either;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class LoadConfigTrustNetworkService {

  private final LoadConfig loadConfig;

  public SignUpGroupConfig loadSignUpDefaultGroupRecipientDelivery() {
    Either result =
        loadConfig.load(
            ConfigKey.of(SignUpGroupConfig.CONFIG_KEY));

    // Any failure reported by Result ends the call with a RuntimeException, so callers never
    // receive a null configuration.
    if (Result.hasFailed(result)) {
      throw new RuntimeException("No config found for key " + SignUpGroupConfig.CONFIG_KEY);
    }

    Config config = (Config) Result.getSuccess(result);

    return SignUpGroupConfig.from(config);
  }
}
