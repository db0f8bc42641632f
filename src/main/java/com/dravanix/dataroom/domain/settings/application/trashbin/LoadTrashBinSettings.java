/*
 * Port that reads the trash bin settings currently held.
 */
package com.dravanix.dataroom.domain.settings.application.trashbin;

import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettings;

public interface LoadTrashBinSettings {

    TrashBinSettings load();
}
