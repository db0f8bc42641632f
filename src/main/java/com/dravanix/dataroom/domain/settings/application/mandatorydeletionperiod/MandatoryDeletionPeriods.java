/*
 * Port that loads the current mandatory deletion period and persists a new one, each call
 * returning a MandatoryDeletionPeriod.
 */
package com.dravanix.dataroom.domain.settings.application.mandatorydeletionperiod;

import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriod;

public interface MandatoryDeletionPeriods {

    MandatoryDeletionPeriod load();

    MandatoryDeletionPeriod persist(MandatoryDeletionPeriod mandatoryDeletionPeriod);
}
