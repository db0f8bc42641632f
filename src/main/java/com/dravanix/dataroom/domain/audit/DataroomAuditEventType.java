/*
 * Dataroom audit event types, all reporting the same fixed domain string.
 */
package com.dravanix.dataroom.domain.audit;

import com.dravanix.audit.domain.model.AuditEventType;

public enum DataroomAuditEventType implements AuditEventType {
    FILE_REGISTERED,
    FILE_MADE_ACCESSIBLE;

    @Override
    public String domain() {
        return "SECUROOMS";
    }
}
