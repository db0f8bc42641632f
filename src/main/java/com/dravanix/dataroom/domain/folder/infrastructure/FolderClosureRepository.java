/*
 * Spring Data repository that keeps and queries the folder closure table. Each folder has one row
 * per ancestor, including itself at level 0. Inserts and moves rewrite these rows with native SQL,
 * and reads answer ancestor and descendant questions without recursion.
 */
package com.dravanix.dataroom.domain.folder.infrastructure;

import jakarta.persistence.QueryHint;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.NativeQuery;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.jpa.repository.QueryHints;
import org.springframework.data.repository.query.Param;

public interface FolderClosureRepository extends JpaRepository<FolderClosureDatabaseEntity, Long> {

    /**
     * Removes only the rows where the folder is the descendant, meaning its own ancestry and its
     * self row. Rows naming it as the ancestor of others remain.
     */
    @Query("DELETE FROM FolderClosureDatabaseEntity WHERE descendantFolderId=:folderId")
    @Modifying
    void deleteByFolderId(UUID folderId);

    /**
     * The spaces hint tells Hibernate this native query touches only FOLDERCLOSURE, so flushing
     * and cache invalidation stay limited to that table. The query copies the parent's ancestor
     * rows one level deeper and adds the self row. For example, parent P with (P,R,1),(P,P,0)
     * gives new F the rows (F,R,2),(F,P,1),(F,F,0). If the parent has no rows, only the self row
     * is written.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.query.native.spaces", value = "FOLDERCLOSURE"))
    @NativeQuery(value = """
              INSERT INTO FOLDERCLOSURE(DESCENDANTFOLDERID, ANCESTORFOLDERID, LEVEL)
              SELECT :folderId, ANCESTORFOLDERID, LEVEL+1
              FROM FOLDERCLOSURE
              WHERE DESCENDANTFOLDERID = :parentFolderId
              UNION
              SELECT CAST(:folderId AS binary(16)), CAST(:folderId AS binary(16)), 0
            """)
    @Modifying
    void createClosureForFolder(UUID folderId, UUID parentFolderId);

    @Query("select ancestorFolderId from FolderClosureDatabaseEntity where descendantFolderId=:folderId")
    Set<UUID> getAllAncestors(UUID folderId);

    @Query("select descendantFolderId from FolderClosureDatabaseEntity where ancestorFolderId=:folderId")
    Set<UUID> getAllDescendants(UUID folderId);

    /**
     * Sorting by descending level puts the farthest ancestor first, so names read top-down and end
     * with the folder's own name from its self row.
     */
    @Query("select f.name from FolderClosureDatabaseEntity fc " +
            "join FolderDatabaseEntity f on fc.ancestorFolderId = f.folderId " +
            "where fc.descendantFolderId=:folderId " +
            "order by fc.level desc")
    List<String> getAllAncestorNames(UUID folderId);

    @Query("select f.ancestorFolderId from FolderClosureDatabaseEntity f " +
            "where f.descendantFolderId = :folderId " +
            "order by f.level desc")
    List<UUID> getAllAncestorsDesc(UUID folderId);

    /**
     * Takes the parent's highest ancestor level plus two, so a parent whose deepest row is level 3
     * gives 5. If the parent has no rows at all, the result is 0.
     */
    @Query("select COALESCE(max(level)+2, 0) from FolderClosureDatabaseEntity where descendantFolderId=:parent")
    Integer getMaxDepthOfNestedFolder(@Param("parent") UUID parent);

    /**
     * The ancestor's self row means the ancestor id itself is returned when it appears among the
     * candidates.
     */
    @Query("select fc.descendantFolderId from FolderClosureDatabaseEntity fc " +
            "where fc.ancestorFolderId = :ancestorId " +
            "and fc.descendantFolderId in :descendantIds")
    Set<UUID> filterDescendantsOf(@Param("ancestorId") UUID ancestorId,
                                  @Param("descendantIds") Collection<UUID> descendantIds);

    @Query("select fc.descendantFolderId from FolderClosureDatabaseEntity fc " +
            "where fc.ancestorFolderId in :ancestorIds " +
            "and fc.descendantFolderId in :descendantIds")
    Set<UUID> filterDescendantsOfAny(@Param("ancestorIds") Collection<UUID> ancestorIds,
                                     @Param("descendantIds") Collection<UUID> descendantIds);

    /**
     * Deletes every link from a node in the moved subtree to an ancestor outside it. Links are
     * kept when the ancestor is itself under the moved folder (the `inside` join matched). This
     * keeps the subtree's internal paths and the moved folder's self row. The id list is wrapped
     * in a derived table so it is materialised before the delete reads the same table.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.query.native.spaces", value = "FOLDERCLOSURE"))
    @NativeQuery(value = """
              DELETE FROM FOLDERCLOSURE
              WHERE id IN (
                  SELECT id FROM (
                      SELECT fc.id
                      FROM FOLDERCLOSURE fc
                      INNER JOIN FOLDERCLOSURE sub
                          ON sub.ANCESTORFOLDERID = :movedFolderId
                          AND sub.DESCENDANTFOLDERID = fc.DESCENDANTFOLDERID
                      LEFT JOIN FOLDERCLOSURE inside
                          ON inside.ANCESTORFOLDERID = :movedFolderId
                          AND inside.DESCENDANTFOLDERID = fc.ANCESTORFOLDERID
                      WHERE inside.id IS NULL
                  ) AS ids_to_delete
              )
            """)
    @Modifying
    void deleteClosureForSubtree(UUID movedFolderId);

    /**
     * Joins every subtree row with every ancestor row of the new parent and adds the two levels
     * plus one. For example, with C under moved M and new parent N under R, the result is
     * (C,R,3),(C,N,2),(M,R,2),(M,N,1). This must run after `deleteClosureForSubtree`, or the old
     * outside links would remain beside the new ones.
     */
    @QueryHints(@QueryHint(name = "org.hibernate.query.native.spaces", value = "FOLDERCLOSURE"))
    @NativeQuery(value = """
              INSERT INTO FOLDERCLOSURE (DESCENDANTFOLDERID, ANCESTORFOLDERID, LEVEL)
              SELECT sub.DESCENDANTFOLDERID, sup.ANCESTORFOLDERID, sub.LEVEL + sup.LEVEL + 1
              FROM FOLDERCLOSURE sub
              INNER JOIN FOLDERCLOSURE sup ON sup.DESCENDANTFOLDERID = :newParentFolderId
              WHERE sub.ANCESTORFOLDERID = :movedFolderId
            """)
    @Modifying
    void recreateClosureForSubtree(UUID movedFolderId, UUID newParentFolderId);
}
