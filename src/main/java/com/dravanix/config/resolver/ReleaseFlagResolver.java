/*
 * Answers release flags from the Spring settings dravanix.releaseFlags.*; a flag is off unless
 * set. Callers may pass the full setting name or the part after "dravanix.releaseFlags.".
 */
package com.dravanix.config.resolver;

import lombok.RequiredArgsConstructor;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ReleaseFlagResolver {

    private static final String PREFIX = "dravanix.releaseFlags.";

    private final Environment environment;

    public boolean isReleaseFlagEnabled(String flagName) {
        var property = flagName.startsWith(PREFIX) ? flagName : PREFIX + flagName;
        return environment.getProperty(property, Boolean.class, false);
    }
}
