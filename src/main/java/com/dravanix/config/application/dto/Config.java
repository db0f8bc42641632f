/*
 * One entry of the config store as loaded: its key and text value (null when the key is absent).
 * update stores a new value and yields a new Config; this one is not changed.
 */
package com.dravanix.config.application.dto;

import com.dravanix.config.infrastructure.ConfigTextStore;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public final class Config {

    private final ConfigKey key;
    private final String value;
    private final ConfigTextStore store;

    public static Config from(ConfigKey key, String value, ConfigTextStore store) {
        return new Config(key, value, store);
    }

    public Converter convert() {
        return new Converter(value);
    }

    public Either<ConfigError, Config> update(String newValue) {
        var error = store.write(key.getKey(), newValue);
        if (error.isPresent()) {
            return Result.fail(error.get());
        }
        return Result.success(new Config(key, newValue, store));
    }

    @AllArgsConstructor(access = AccessLevel.PRIVATE)
    public static final class Converter {

        private final String value;

        /**
         * The value split at commas; an absent or empty value gives an empty array.
         */
        public String[] asStringArray() {
            if (value == null || value.isEmpty()) {
                return new String[0];
            }
            return value.split(",");
        }
    }
}
