/*
 * The key of one entry in the config store.
 */
package com.dravanix.config.application.dto;

import lombok.Value;

@Value(staticConstructor = "of")
public class ConfigKey {
    String key;
}
