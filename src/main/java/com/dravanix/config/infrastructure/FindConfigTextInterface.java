/*
 * Reads config values by key. The primitive variants give the type's zero value (false, 0, 0L)
 * when the key is absent; findValueInteger gives null.
 */
package com.dravanix.config.infrastructure;

public interface FindConfigTextInterface {

    boolean findValueBooleanPrimitive(String key);

    int findValueIntPrimitive(String key);

    Integer findValueInteger(String key);

    long findValueLongPrimitive(String key);
}
