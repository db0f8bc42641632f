/*
 * Exposes every dataroom audit event type as a Spring-managed catalog, so newly added enum
 * constants are included automatically.
 */
package com.dravanix.dataroom.domain.audit;

import com.dravanix.audit.domain.model.AuditEventTypeCatalog;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
class DataroomAuditEventTypes implements AuditEventTypeCatalog {

    @Override
    public List<DataroomAuditEventType> types() {
        return List.of(DataroomAuditEventType.values());
    }
}
