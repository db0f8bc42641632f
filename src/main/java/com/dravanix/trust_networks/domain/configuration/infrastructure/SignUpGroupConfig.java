/*
 * Wraps the Config entry for the sign-up default groups, reading its value as a list of UUIDs and
 * replacing it through Config.update, which yields a new instance rather than changing this one.
 */
package com.dravanix.trust_networks.domain.configuration.infrastructure;

import com.dravanix.config.application.dto.Config;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SignUpGroupConfig {

  public static final String CONFIG_KEY = "dravanix.trustnetworks.signUp.default.group.recipient.delivery";

  private final Config config;

  public static SignUpGroupConfig from(Config config) {
    if (config == null) {
      throw new NullPointerException("Config value must not be null");
    }
    return new SignUpGroupConfig(config);
  }

  public String key() {
    return CONFIG_KEY;
  }

  public List<UUID> getGroupIds() {
    // Entries are trimmed and blank ones dropped before parsing, so one padded id plus one blank
    // entry yields a single UUID; a malformed entry makes UUID.fromString throw.
    String[] strings = config.convert().asStringArray();
    
    if (strings == null || strings.length == 0) {
      return List.of();
    }

    return Arrays.stream(strings)
        .map(String::trim)
        .filter(s -> !s.isEmpty())
        .map(UUID::fromString)
        .toList();
  }

  public SignUpGroupConfig updateValue(List<UUID> newValues) {
      // Ids are written as their toString forms joined by a bare comma, so two ids become
      // "<id1>,<id2>".
      Either updateResult = config.update(
        newValues.stream()
          .map(UUID::toString)
          .collect(Collectors.joining(","))
      );

      if (Result.hasFailed(updateResult)) {
        throw new RuntimeException("No config found for key " + CONFIG_KEY);
      }

      Config newConfig = (Config) Result.getSuccess(updateResult);

      return new SignUpGroupConfig(newConfig);
  }

}
