/*
 * Watermark section holding only the on/off switch, which is mapped as sent.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.request;

import jakarta.validation.constraints.NotNull;

public record WatermarkRequest (
        @NotNull
        boolean enabled
){
}
