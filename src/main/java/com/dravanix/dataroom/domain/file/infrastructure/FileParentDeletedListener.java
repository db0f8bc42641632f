/*
 * Reacts to DataroomDeleted and FolderDeleted events by deleting the parent's orphaned files in
 * pages. Each handler builds a page producer that calls deleteFilesIfOrphaned with the deleted
 * parent's id. Both hand it to the shared private method, which drives it through PageTraversal
 * with the configured page size and sort. A failure ends up only in the log; nothing is rethrown
 * to the event publisher.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.dataroom.model.DataroomDeleted;
import com.dravanix.dataroom.domain.file.model.DeleteFilesIfOrphaned;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.folder.model.FolderDeleted;
import com.dravanix.domain.commons.infrastructure.PageTraversal;
import com.dravanix.domain.commons.model.OptionalError;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@Log4j2
@AllArgsConstructor
public class FileParentDeletedListener {
  /**
   * Page size and sort are fixed at construction and reused for every traversal.
   */
  private final int pageSize;
  private final Sort pageSort;
  private final DeleteFilesIfOrphaned deleteFilesIfOrphaned;
  private final PageTraversal pageTraversal;

  @DataroomAsync
  @EventListener
  public void deleteOrphanedFiles(DataroomDeleted dataroomDeleted) {
    // The producer captures the dataroom id, so each Pageable the traversal supplies deletes
    // within the same dataroom.
    Function<Pageable, Either<FileDomainError, ? extends Collection>> pageProducer = pageable -> deleteFilesIfOrphaned.deleteFilesIfOrphaned(
        dataroomDeleted.dataroomId(), pageable);

    deleteOrphanedFiles(pageProducer, dataroomDeleted.getDataroomId());
  }

  @DataroomAsync
  @EventListener
  public void deleteOrphanedFiles(FolderDeleted folderDeleted) {
    Function<Pageable, Either<FileDomainError, ? extends Collection>> pageProducer = pageable -> deleteFilesIfOrphaned.deleteFilesIfOrphaned(
        folderDeleted.folderId(), pageable);
    deleteOrphanedFiles(pageProducer, folderDeleted.getFolderId());
  }

  private void deleteOrphanedFiles(Function<Pageable, Either<FileDomainError, ? extends Collection>> pageProducer, UUID parentId) {
    // An empty Optional means the traversal finished without error.
    Optional<FileDomainError> failure = pageTraversal.performOperationOnPageZeroUntilEmptyOrError(pageSize, pageSort, pageProducer);

    if (OptionalError.hasFailed(failure)) {
      // Only the error code of the failure's reason is logged, together with the parent id.
      log.error("Error while deleting child files of parent with id {}, reason: {}",
          parentId, OptionalError.getFailure(failure).getReason().getErrorCode());
    }
  }

}
