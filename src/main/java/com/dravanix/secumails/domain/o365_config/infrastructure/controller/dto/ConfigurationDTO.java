/*
 * Carries one profile configuration entry, with its value held as an untyped Object.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.controller.dto;

import java.util.UUID;

public record ConfigurationDTO(
        UUID id,
        String key,
        ConfigurationType type,
        Object value
) {
}
