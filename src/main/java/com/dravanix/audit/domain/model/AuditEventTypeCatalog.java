/*
 * The audit event types one area records; Audit records only types that some catalog lists.
 */
package com.dravanix.audit.domain.model;

import java.util.List;

public interface AuditEventTypeCatalog {

    List<? extends AuditEventType> types();
}
