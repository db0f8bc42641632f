/*
 * Body of a settings update: all three sections are required, and @Valid runs each section's own
 * constraints in turn.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.controller.request;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

public record SecuroomsSettingsRequest (
        @NotNull @Valid DeletionPeriodRequest deletionPeriod,
        @NotNull @Valid TrashBinRequest trashBin,
        @NotNull @Valid WatermarkRequest watermark
){
}
