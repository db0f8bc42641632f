/*
 * Immutable notice of a user-observable dataroom change, pairing the dataroom and its access list
 * with the kind of change.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.ChangedDataroomWithAccessWrapper;

import lombok.NonNull;
import lombok.Value;

/**
 * Signals that changes have been introduced to a dataroom that can be observed by user
 *
 */
@Value
public class DataroomChanged {

    @NonNull
    ChangedDataroomWithAccessWrapper dataroom;

    @NonNull
    DataroomChangedType type;

}
