/*
 * Reads one entry of the config store as a typed value: "true" and "false" (any case) become a
 * Boolean, other text stays a String, and an absent key gives an empty String.
 */
package com.dravanix.state.domain.config.application;

import com.dravanix.config.infrastructure.ConfigTextStore;

import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class FindConfigurationService {

    private final ConfigTextStore store;

    public Configuration findConfigurationByKey(String key) {
        return new Configuration(key, store.findText(key).map(FindConfigurationService::typed).orElse(""));
    }

    private static Object typed(String text) {
        var trimmed = text.trim();
        if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false")) {
            return Boolean.valueOf(trimmed);
        }
        return text;
    }

    @Value
    public static class Configuration {
        String key;
        Object value;
    }
}
