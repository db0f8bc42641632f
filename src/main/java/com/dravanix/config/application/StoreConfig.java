/*
 * Writes entries of the config store by ConfigKey; an empty result means the value was stored.
 */
package com.dravanix.config.application;

import com.dravanix.config.application.dto.ConfigError;
import com.dravanix.config.application.dto.ConfigKey;
import com.dravanix.config.infrastructure.ConfigTextStore;

import java.util.Base64;
import java.util.Optional;

import javax.crypto.SecretKey;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class StoreConfig {

    private final ConfigTextStore store;

    /**
     * Stores the key's encoded bytes as Base64 text.
     */
    public Optional<ConfigError> storeValue(ConfigKey key, SecretKey value) {
        return store.write(key.getKey(), Base64.getEncoder().encodeToString(value.getEncoded()));
    }

    public Optional<ConfigError> storeValue(ConfigKey key, boolean value) {
        return store.write(key.getKey(), String.valueOf(value));
    }
}
