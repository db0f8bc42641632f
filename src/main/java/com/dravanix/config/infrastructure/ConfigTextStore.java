/*
 * The config store: one table of key to text value, behind every config port.
 */
package com.dravanix.config.infrastructure;

import com.dravanix.config.application.dto.ConfigError;

import java.io.Serializable;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor
public class ConfigTextStore implements FindConfigTextInterface, StoreConfigTextInterface {

    private final ConfigDatabaseRepository repository;

    /**
     * An absent key and a row whose text is null both give an empty Optional.
     */
    public Optional<String> findText(String key) {
        return repository.findById(key).map(ConfigDatabaseEntity::getValueText);
    }

    /**
     * An empty result means the value was stored.
     */
    public Optional<ConfigError> write(String key, String text) {
        // Saving with an existing key overwrites that row, since the key is the id; database
        // failures are logged and returned as WRITE_FAILED instead of thrown.
        try {
            repository.save(new ConfigDatabaseEntity(key, text));
            return Optional.empty();
        } catch (DataAccessException e) {
            log.error("Storing config value for key {} failed", key, e);
            return Optional.of(ConfigError.WRITE_FAILED);
        }
    }

    @Override
    public boolean findValueBooleanPrimitive(String key) {
        // The text is trimmed, and anything other than "true" in any case reads as false.
        return findText(key).map(text -> Boolean.parseBoolean(text.trim())).orElse(false);
    }

    @Override
    public int findValueIntPrimitive(String key) {
        // Text that is not an integer throws NumberFormatException; only an absent key gives 0.
        return findText(key).map(text -> Integer.parseInt(text.trim())).orElse(0);
    }

    @Override
    public Integer findValueInteger(String key) {
        return findText(key).map(text -> Integer.valueOf(text.trim())).orElse(null);
    }

    @Override
    public long findValueLongPrimitive(String key) {
        return findText(key).map(text -> Long.parseLong(text.trim())).orElse(0L);
    }

    /**
     * Unlike write, this lets database exceptions propagate, and a null value is stored as the
     * text "null".
     */
    @Override
    public void storeValue(String key, Serializable value) {
        repository.save(new ConfigDatabaseEntity(key, String.valueOf(value)));
    }

    @Override
    public void removeValue(String key) {
        repository.deleteById(key);
    }
}
