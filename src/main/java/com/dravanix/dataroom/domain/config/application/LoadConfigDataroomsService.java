/*
 * Thin read facade over the config text store that returns integer, long and boolean settings by
 * key, with one method that supplies a fallback when the key is absent.
 */
package com.dravanix.dataroom.domain.config.application;

import com.dravanix.config.infrastructure.FindConfigTextInterface;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Log4j2
@Service
@RequiredArgsConstructor
public class LoadConfigDataroomsService {

    private final FindConfigTextInterface findConfigTextInterface;

    public Integer loadValueInt(String key) {
        return findConfigTextInterface.findValueInteger(key);
    }

    public int loadValueIntPrimitive(String key) {
        return findConfigTextInterface.findValueIntPrimitive(key);
    }

    /**
     * Like {@link #loadValueIntPrimitive} but returns {@code defaultValue} when the key is absent.
     */
    public int loadValueIntPrimitiveOrDefault(String key, int defaultValue) {
        // The boxed read is the absence test, so the primitive lookup runs only once a non-null
        // value was found; with the key missing and default 5, the result is 5 after a single
        // lookup.
        return loadValueInt(key) == null ? defaultValue : loadValueIntPrimitive(key);
    }

    public long loadValueLongPrimitive(String key) {
        return findConfigTextInterface.findValueLongPrimitive(key);
    }

    public boolean loadValueBooleanPrimitive(String key) {
        return findConfigTextInterface.findValueBooleanPrimitive(key);
    }

}
