/*
 * Answers release flags from the Spring settings dravanix.releaseFlags.*; a flag is off unless
 * set. Callers pass the full setting name.
 */
package com.dravanix.config.resolver;

import lombok.RequiredArgsConstructor;

import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ReleaseFlagResolver {

    private final Environment environment;

    public boolean isReleaseFlagEnabled(String flagName) {
        return environment.getProperty(flagName, Boolean.class, false);
    }
}
