/*
 * Static factories for JPA Criteria Specifications on FileDatabaseEntity, meant to be combined
 * with and/or and run through a JpaSpecificationExecutor. The simple ones compare one column of
 * the row. The others build correlated subqueries on the same table, tying a row to the other
 * versions of its fileVersionSetId. latestFileVersionsAffectedByDeletionPeriod composes the simple
 * ones with the latest-version subquery into one dataroom filter.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FileState;

import jakarta.persistence.criteria.Root;
import jakarta.persistence.criteria.Subquery;

import java.time.Instant;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.data.jpa.domain.Specification;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class FileEntitySpecifications {

  public static Specification<FileDatabaseEntity> fileIsNotInStates(Set<FileState> fileStates) {
    // Negates an IN list, so it matches rows whose state is outside fileStates.
    return (root, query, builder) -> root.get(FileDatabaseEntity_.state).in(fileStates).not();
  }

  public static Specification<FileDatabaseEntity> fileIsInState(FileState fileState) {
    return (root, query, builder) -> builder.equal(root.get(FileDatabaseEntity_.state), fileState);
  }

  public static Specification<FileDatabaseEntity> filesIntendedForSharingOlderThan(Instant instant) {
    // Refers to the attribute by its string name instead of the metamodel, so a renamed field is
    // not caught at compile time.
    return (root, query, builder) -> builder.lessThan(root.get("intendedForSharingAt"), instant);
  }

  public static Specification<FileDatabaseEntity> fileInDataroom(DataroomId dataroomId) {
    // IN with a single value, which works as an equality test on the dataroom column.
    return (root, query, builder) -> root.get(FileDatabaseEntity_.containingDataroom).in(dataroomId.getId());
  }

  public static Specification<FileDatabaseEntity> fileMadeAccessibleAtLessThan(Instant instant) {
    return (root, query, builder) -> builder.lessThan(root.get(FileDatabaseEntity_.madeAccessibleAt), instant);
  }

  public static Specification<FileDatabaseEntity> fileSharedAtLessThan(Instant instant) {
    return (root, query, builder) -> builder.lessThan(root.get(FileDatabaseEntity_.sharedAt), instant);
  }

  public static Specification<FileDatabaseEntity> fileVersionMadeAccessibleAtLessThan(Instant instant) {
    return (root, query, builder) -> {
      // Looks at the next version of the row's set (fileVersion + 1), and only if that version is
      // ACCESSIBLE. The row matches when that successor's madeAccessibleAt is before instant. For
      // example, version 3 matches if version 4 is ACCESSIBLE and was made accessible before
      // instant. Without such a successor the subquery is null, the comparison is not true, and
      // the row is excluded.
      Subquery<Instant> subquery = query.subquery(Instant.class);
      Root<FileDatabaseEntity> subRoot = subquery.from(FileDatabaseEntity.class);
      subquery.select(builder.greatest(subRoot.get(FileDatabaseEntity_.madeAccessibleAt)))
          .where(
              builder.equal(subRoot.get(FileDatabaseEntity_.fileVersionSetId), root.get(FileDatabaseEntity_.fileVersionSetId)),
              builder.equal(subRoot.get(FileDatabaseEntity_.fileVersion), builder.sum(root.get(FileDatabaseEntity_.fileVersion), 1)),
              builder.equal(subRoot.get(FileDatabaseEntity_.state), FileState.ACCESSIBLE));
      return builder.lessThan(subquery, instant);
    };
  }

  public static Specification<FileDatabaseEntity> fileVersionSharedAtLessThan(Instant instant) {
    return (root, query, builder) -> {
      // Same successor rule as above, but it compares sharedAt; the successor must be in
      // state SHARED or ACCESSIBLE.
      Subquery<Instant> subquery = query.subquery(Instant.class);
      Root<FileDatabaseEntity> subRoot = subquery.from(FileDatabaseEntity.class);
      subquery.select(builder.greatest(subRoot.get(FileDatabaseEntity_.sharedAt)))
          .where(
              builder.equal(subRoot.get(FileDatabaseEntity_.fileVersionSetId), root.get(FileDatabaseEntity_.fileVersionSetId)),
              builder.equal(subRoot.get(FileDatabaseEntity_.fileVersion), builder.sum(root.get(FileDatabaseEntity_.fileVersion), 1)),
              subRoot.get(FileDatabaseEntity_.state).in(FileState.SHARED, FileState.ACCESSIBLE));
      return builder.lessThan(subquery, instant);
    };
  }

  public static Specification<FileDatabaseEntity> fileWithVersionMaxInSet() {
    return (root, query, builder) -> {
      Subquery<Long> subQuery = query.subquery(Long.class);
      Root<FileDatabaseEntity> subRoot = subQuery.from(FileDatabaseEntity.class);
      // The maximum is taken over every row of the set, whatever its state. Unlike the
      // repository's state-filtered newest-version queries, the newest row must itself pass any
      // state condition added alongside.
      subQuery.select(builder.max(subRoot.get(FileDatabaseEntity_.fileVersion))).where(
          builder.equal(subRoot.get(FileDatabaseEntity_.fileVersionSetId), root.get(FileDatabaseEntity_.fileVersionSetId))
      );
      return builder.equal(root.get(FileDatabaseEntity_.fileVersion), subQuery);
    };
  }

  public static Specification<FileDatabaseEntity> fileWithVersionLessThanMaxInSet() {
    return (root, query, builder) -> {
      Subquery<Long> subQuery = query.subquery(Long.class);
      Root<FileDatabaseEntity> subRoot = subQuery.from(FileDatabaseEntity.class);
      subQuery.select(builder.max(subRoot.get(FileDatabaseEntity_.fileVersion))).where(
          builder.equal(subRoot.get(FileDatabaseEntity_.fileVersionSetId), root.get(FileDatabaseEntity_.fileVersionSetId))
      );
      // Matches every version older than the newest in its set. This includes rows whose newer
      // versions are in any state.
      return builder.lessThan(root.get(FileDatabaseEntity_.fileVersion), subQuery);
    };
  }

  public static Specification<FileDatabaseEntity> latestFileVersionsAffectedByDeletionPeriod(DataroomId dataroomId, Instant deletionDate) {

    // This branch keeps newest versions that are ACCESSIBLE and were made accessible before
    // deletionDate.
    Specification<FileDatabaseEntity> fileMadeAccessibleAtLessThanDeletionDate = FileEntitySpecifications.fileMadeAccessibleAtLessThan(
            deletionDate)
        .and(FileEntitySpecifications.fileIsInState(FileState.ACCESSIBLE))
        .and(FileEntitySpecifications.fileWithVersionMaxInSet());

    // This branch keeps newest versions that are SHARED and were shared before deletionDate.
    Specification<FileDatabaseEntity> fileSharedAtLessThanDeletionDate = FileEntitySpecifications.fileSharedAtLessThan(deletionDate)
        .and(FileEntitySpecifications.fileIsInState(FileState.SHARED))
        .and(FileEntitySpecifications.fileWithVersionMaxInSet());

    // The dataroom filter is applied to both branches through the outer and.
    return FileEntitySpecifications.fileInDataroom(dataroomId)
        .and(fileMadeAccessibleAtLessThanDeletionDate.or(fileSharedAtLessThanDeletionDate));
  }
}
