/*
 * Bundles the event type and details of one audit entry to record.
 */
package com.dravanix.dataroom.domain.audit;

import com.dravanix.audit.domain.model.AuditDetails;
import com.dravanix.audit.domain.model.AuditEventType;

public record AuditRecord(AuditEventType type, AuditDetails details) {}
