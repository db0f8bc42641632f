/*
 * Records audit events as rows of AUDIT_RECORD while recording is on, which is while the release
 * flag dravanix.releaseFlags.dataroom.audit.enabled is set. The row joins the caller's
 * transaction, so a failed write rolls the audited change back.
 */
package com.dravanix.audit;

import com.dravanix.audit.domain.model.AuditChanges;
import com.dravanix.audit.domain.model.AuditDetails;
import com.dravanix.audit.domain.model.AuditEventType;
import com.dravanix.audit.domain.model.AuditEventTypeCatalog;
import com.dravanix.audit.infrastructure.AuditRecordDatabaseEntity;
import com.dravanix.audit.infrastructure.AuditRecordDatabaseRepository;
import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.file.ReleaseFlags;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import tools.jackson.databind.json.JsonMapper;

@Service
@RequiredArgsConstructor
public class Audit {

    private static final JsonMapper JSON_MAPPER = JsonMapper.builder().build();

    private final ReleaseFlagResolver releaseFlagResolver;
    private final AuditRecordDatabaseRepository auditRecords;
    private final List<AuditEventTypeCatalog> catalogs;

    public boolean isRecordingEnabled() {
        return releaseFlagResolver.isReleaseFlagEnabled(ReleaseFlags.DRAVANIX_RELEASE_FLAGS_DATAROOM_AUDIT_ENABLED);
    }

    /**
     * Callers ask isRecordingEnabled first. A type no catalog lists is refused with an
     * IllegalArgumentException.
     */
    public void record(AuditEventType type, AuditDetails details) {
        if (catalogs.stream().noneMatch(catalog -> catalog.types().contains(type))) {
            throw new IllegalArgumentException("Audit event type " + type.domain() + "/" + type.name() + " is in no catalog");
        }
        auditRecords.save(new AuditRecordDatabaseEntity(Instant.now(), type.domain(), type.name(), toJson(details)));
    }

    /**
     * For example {"columns":{"FILE_UUID":"..."},"unavailable":["UPLOADED_BY"],
     * "changes":[{"field":"FILE_NAME","from":"a.txt","to":"b.txt"}]}.
     */
    private static String toJson(AuditDetails details) {
        var json = new LinkedHashMap<String, Object>();
        json.put("columns", details.getColumns());
        json.put("unavailable", details.getUnavailable());
        json.put("changes", details.getChanges().map(AuditChanges::getChanges).orElse(List.of()));
        return JSON_MAPPER.writeValueAsString(json);
    }
}
