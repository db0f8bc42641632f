/*
 * Dataroom-specific columns that audit details can refer to.
 */
package com.dravanix.dataroom.domain.audit;

import com.dravanix.audit.domain.model.AuditColumn;

public enum DataroomAuditColumn implements AuditColumn {
    DATAROOM_UUID,
    FILE_UUID,
    FILE_NAME,
    UPLOADED_BY,
    ENCRYPTED
}
