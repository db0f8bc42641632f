/*
 * A column that audit details can name; implemented by each area's column enum.
 */
package com.dravanix.audit.domain.model;

public interface AuditColumn {

    String name();
}
