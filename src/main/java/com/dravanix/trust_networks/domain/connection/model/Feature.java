/*
 * Identifies a feature by group and name; records compare both, so equality needs both equal.
 */
package com.dravanix.trust_networks.domain.connection.model;

import org.jetbrains.annotations.NotNull;

public record Feature(@NotNull String group, @NotNull String name) {
    public static Feature of(@NotNull String group, @NotNull String name) {
        return new Feature(group, name);
    }

}
