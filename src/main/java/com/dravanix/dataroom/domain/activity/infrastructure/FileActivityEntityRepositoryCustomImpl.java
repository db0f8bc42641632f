/*
 * Serves paged file-activity history, either for a whole dataroom or for one file version set, by
 * merging rows from two entity tables into one newest-first list. Each public method picks a
 * content query and a matching count query from fixed query strings. It hands both to one shared
 * helper, which binds the same id to each, applies the paging window to the content query only,
 * and wraps the results in a page. The content query runs before the count query.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.domain.activity.model.fileactivity.UnifiedFileActivityDTO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.PersistenceContext;
import jakarta.persistence.TypedQuery;

import java.util.List;
import java.util.UUID;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
public class FileActivityEntityRepositoryCustomImpl implements FileActivityEntityRepositoryCustom {

    /**
     * Maps legacy file-activity rows onto the shared union layout. They have no previous or
     * activity value, so typed null strings fill those columns to keep the union branches
     * type-compatible, and source 0 tags these rows.
     */
    private static final String LEGACY_PROJECTION = """
            dfa.dataroomId as dataroomId, dfa.dataroomName as dataroomName,
            dfa.fileId as contentId, dfa.fileName as fileName, dfa.filePath as contentPath,
            cast(dfa.type as String(255)) as type, dfa.happenedAt as happenedAt,
            dfa.userId as userId, dfa.userEmail as userEmail,
            cast(null as String) as previousValue, cast(null as String) as activityValue,
            dfa.fileVersion as fileVersion, 0 as source, dfa.id as sourceId
            """;

    /**
     * Maps activity-log rows onto the same layout. These rows carry no file version, so 0L fills
     * that column, and source 1 tags them.
     */
    private static final String ACTIVITY_PROJECTION = """
            al.dataroomId as dataroomId, al.dataroomName as dataroomName,
            al.contentId as contentId, al.contentName as fileName, al.contentPath as contentPath,
            cast(al.eventType as String(255)) as type, al.happenedAt as happenedAt,
            al.userId as userId, al.userEmail as userEmail,
            cast(al.previousValue as String) as previousValue, cast(al.activityValue as String) as activityValue,
            0L as fileVersion, 1 as source, al.id as sourceId
            """;

    /**
     * Selects twelve columns whose order and types decide how each row is built into a
     * UnifiedFileActivityDTO. A null contentPath becomes an empty string and a null fileVersion
     * becomes 0. The source and sourceId columns are not selected and serve only the ordering.
     */
    private static final String PROJECTION = """
            select activity.dataroomId, activity.dataroomName, activity.contentId,
              activity.fileName, coalesce(activity.contentPath, ''), activity.type,
              activity.happenedAt, activity.userId, activity.userEmail,
              activity.previousValue, activity.activityValue, coalesce(activity.fileVersion, 0L)
            """;

    /**
     * Orders rows newest first. Ties on happenedAt fall back to source (legacy 0 before activity
     * 1) and then to the row id, so rows with equal timestamps keep a fixed order across page
     * boundaries.
     */
    private static final String ORDER = "order by activity.happenedAt desc, activity.source, activity.sourceId";

    /**
     * The single :id parameter filters both union branches by dataroomId. The activity-log branch
     * keeps only FILE content.
     */
    private static final String ROOM_ACTIVITIES = PROJECTION + """
            from (select %s from FileActivityDatabaseEntity dfa where dfa.dataroomId = :id union all select %s from ActivityDatabaseEntity al where al.dataroomId = :id and al.contentType = FILE) activity %s"""
            .formatted(LEGACY_PROJECTION, ACTIVITY_PROJECTION, ORDER);

    /**
     * The same UUID is matched against fileVersionSetId in the legacy table and against contentId
     * in the activity log.
     */
    private static final String FILE_ACTIVITIES = PROJECTION + """
            from (select %s from FileActivityDatabaseEntity dfa where dfa.fileVersionSetId = :id union all select %s from ActivityDatabaseEntity al where al.contentId = :id and al.contentType = FILE) activity %s"""
            .formatted(LEGACY_PROJECTION, ACTIVITY_PROJECTION, ORDER);

    /**
     * Must apply the same filters as ROOM_ACTIVITIES, or the page total will disagree with the
     * rows returned. FILE_COUNT mirrors FILE_ACTIVITIES in the same way.
     */
    private static final String ROOM_COUNT = """
            select count(*) from (
              select dfa.id as sourceId from FileActivityDatabaseEntity dfa where dfa.dataroomId = :id
              union all
              select al.id as sourceId from ActivityDatabaseEntity al where al.dataroomId = :id and al.contentType = FILE
            ) activity
            """;

    private static final String FILE_COUNT = """
            select count(*) from (
              select dfa.id as sourceId from FileActivityDatabaseEntity dfa where dfa.fileVersionSetId = :id
              union all
              select al.id as sourceId from ActivityDatabaseEntity al where al.contentId = :id and al.contentType = FILE
            ) activity
            """;

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public Page<UnifiedFileActivityDTO> findUnifiedActivitiesByDataroomId(UUID dataroomId, Pageable pageable) {
        return findUnifiedActivities(dataroomId, pageable,
                entityManager.createQuery(ROOM_ACTIVITIES, UnifiedFileActivityDTO.class),
                entityManager.createQuery(ROOM_COUNT, Long.class));
    }

    @Override
    public Page<UnifiedFileActivityDTO> findUnifiedActivitiesByFileVersionSetId(UUID fileVersionSetId, Pageable pageable) {
        return findUnifiedActivities(fileVersionSetId, pageable,
                entityManager.createQuery(FILE_ACTIVITIES, UnifiedFileActivityDTO.class),
                entityManager.createQuery(FILE_COUNT, Long.class));
    }

    private Page<UnifiedFileActivityDTO> findUnifiedActivities(
            UUID id,
            Pageable pageable,
            TypedQuery<UnifiedFileActivityDTO> query,
            TypedQuery<Long> countQuery
    ) {
        query.setParameter("id", id);
        // An unpaged request sets no window, so every matching row is returned.
        if (pageable.isPaged()) {
            // Math.toIntExact throws ArithmeticException once the offset passes the int range,
            // e.g. page 30,000,000 with size 100 gives an offset of 3,000,000,000.
            query.setFirstResult(Math.toIntExact(pageable.getOffset()));
            query.setMaxResults(pageable.getPageSize());
        }

        List<UnifiedFileActivityDTO> content = query.getResultList();
        // The total is counted over all matching rows regardless of paging.
        long total = countQuery.setParameter("id", id).getSingleResult();
        return new PageImpl<>(content, pageable, total);
    }
}
