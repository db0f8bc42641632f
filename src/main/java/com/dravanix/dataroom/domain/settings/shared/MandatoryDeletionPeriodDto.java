/*
 * Settings section carrying the raw mandatory deletion period, which may be null.
 */
package com.dravanix.dataroom.domain.settings.shared;

public record MandatoryDeletionPeriodDto(Integer mandatoryDeletionPeriod) {

}
