/*
 * Writes config values by key, stored as the value's text form.
 */
package com.dravanix.config.infrastructure;

import java.io.Serializable;

public interface StoreConfigTextInterface {

    void storeValue(String key, Serializable value);

    void removeValue(String key);
}
