/*
 * Port that saves trash bin settings and hands a TrashBinSettings result back to the caller.
 */
package com.dravanix.dataroom.domain.settings.application.trashbin;

import com.dravanix.dataroom.domain.settings.model.trashbinsettings.TrashBinSettings;

public interface StoreTrashBinSettings {

    TrashBinSettings store(TrashBinSettings trashBinSettings);
}
