/*
 * Loads and saves the mandatory deletion period under one configuration key, relying on
 * DeletionPeriodMapper to read the stored integer. Saving either removes the key or writes the day
 * count, then reads the key back, so callers always receive the period as configuration now holds
 * it rather than the object they passed in.
 */
package com.dravanix.dataroom.domain.settings.infrastructure.repository;

import com.dravanix.dataroom.domain.config.application.LoadConfigDataroomsService;
import com.dravanix.dataroom.domain.config.application.StoreConfigDataroomsService;
import com.dravanix.dataroom.domain.settings.application.mandatorydeletionperiod.MandatoryDeletionPeriods;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriod;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriodNotSet;
import com.dravanix.dataroom.domain.settings.model.mandatorydeletionperiod.MandatoryDeletionPeriodValue;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class MandatoryDeletionPeriodRepository implements MandatoryDeletionPeriods {

    private static final String MANDATORY_DELETION_PERIOD_KEY = "config.securooms.mandatoryDeletionPeriod";

    private final LoadConfigDataroomsService loadConfigDataroomsService;
    private final StoreConfigDataroomsService storeConfigDataroomsService;

    @Override
    public MandatoryDeletionPeriod load() {
        final var periodValue = loadConfigDataroomsService.loadValueIntPrimitiveOrDefault(MANDATORY_DELETION_PERIOD_KEY, -1);
        // get() on a vavr Either throws when it holds an error, so a stored value the mapper
        // rejects surfaces as an exception rather than a result.
        return DeletionPeriodMapper.mapFromConfigurationValue(periodValue).get();
    }

    @Override
    public MandatoryDeletionPeriod persist(MandatoryDeletionPeriod newMandatoryDeletionPeriod) {
        if (newMandatoryDeletionPeriod instanceof MandatoryDeletionPeriodNotSet) {
            storeConfigDataroomsService.removeValue(MANDATORY_DELETION_PERIOD_KEY);
        }
        // A period matching neither subtype leaves the key untouched, and the reload returns the
        // previous setting.
        if (newMandatoryDeletionPeriod instanceof MandatoryDeletionPeriodValue value) {
            storeConfigDataroomsService.storeValue(MANDATORY_DELETION_PERIOD_KEY, value.getPeriodInDays());
        }

        return load();
    }
}
