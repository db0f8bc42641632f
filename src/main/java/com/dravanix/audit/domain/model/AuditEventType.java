/*
 * A kind of audited event; implemented by each area's event type enum.
 */
package com.dravanix.audit.domain.model;

public interface AuditEventType {

    String domain();

    String name();
}
