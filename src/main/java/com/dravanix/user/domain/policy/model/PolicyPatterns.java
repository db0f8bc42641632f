/*
 * The patterns of a policy, read from the config store: a comma-separated list of regular
 * expressions, each matched, ignoring case, against the whole name or address. None by default.
 */
package com.dravanix.user.domain.policy.model;

import com.dravanix.config.application.LoadConfig;
import com.dravanix.config.application.dto.ConfigKey;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

final class PolicyPatterns {

    private PolicyPatterns() {
    }

    static List<Pattern> load(LoadConfig loadConfig, ConfigKey key) {
        return Arrays.stream(loadConfig.load(key).map(config -> config.convert().asStringArray()).getOrElse(new String[0]))
                .map(String::trim)
                .filter(pattern -> !pattern.isEmpty())
                .map(pattern -> Pattern.compile(pattern, Pattern.CASE_INSENSITIVE))
                .toList();
    }
}
