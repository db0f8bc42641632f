/*
 * Non-instantiable helper that maps a dataroom event and its dataroom to an optional audit record.
 */
package com.dravanix.dataroom.domain.dataroom.infrastructure;

import com.dravanix.dataroom.domain.audit.AuditRecord;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomEvent;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
final class DataroomAuditEvents {

    /**
     * Returns an empty Optional for every event and dataroom, whatever the input, so callers never
     * receive an audit record from this method.
     */
    static Optional<AuditRecord> of(DataroomEvent event, Dataroom dataroom) {
        return Optional.empty();
    }
}
