/*
 * Port returning a maximum trash bin retention period as a whole number of days.
 */
package com.dravanix.dataroom.domain.settings.application.trashbin;

public interface LoadTrashBinRetentionPeriodMax {

    int loadMaxRetentionPeriodInDays();
}
