/*
 * Reads entries of the config store by ConfigKey.
 */
package com.dravanix.config.application;

import com.dravanix.config.application.dto.Config;
import com.dravanix.config.application.dto.ConfigError;
import com.dravanix.config.application.dto.ConfigKey;
import com.dravanix.config.infrastructure.ConfigTextStore;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor
public class LoadConfig {

    private final ConfigTextStore store;

    /**
     * An absent key gives a Config without a value; only a failed read fails.
     */
    public Either<ConfigError, Config> load(ConfigKey key) {
        try {
            return Result.success(Config.from(key, store.findText(key.getKey()).orElse(null), store));
        } catch (DataAccessException e) {
            log.error("Reading config value for key {} failed", key.getKey(), e);
            return Result.fail(ConfigError.READ_FAILED);
        }
    }

    public boolean loadBoolean(ConfigKey key, boolean defaultValue) {
        return store.findText(key.getKey()).map(text -> Boolean.parseBoolean(text.trim())).orElse(defaultValue);
    }

    /**
     * The AES key stored as Base64 text, or null when the key is absent.
     */
    public SecretKey loadSecretKey(ConfigKey key) {
        return store.findText(key.getKey())
                .map(text -> (SecretKey) new SecretKeySpec(Base64.getDecoder().decode(text.trim()), "AES"))
                .orElse(null);
    }
}
