/*
 * Names the classification argument, so validation errors about a classification level can point
 * at the argument they concern.
 */
package com.dravanix.dataroom.domain.classification.model;

import com.dravanix.domain.commons.model.ArgumentNameCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum ClassificationArgumentNameCode implements ArgumentNameCode {

    CLASSIFICATION("classification"),
    ;

    @Getter
    final String nameCode;
}
