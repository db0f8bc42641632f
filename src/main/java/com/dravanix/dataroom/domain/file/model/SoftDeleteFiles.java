/*
 * Soft-deletes files, either all latest-version files on one page of a parent folder or an
 * explicit list removed by an actor. Both paths end in the private softDelete, which builds each
 * file's name path and id path under its parent, asks the file for a soft-delete event, and passes
 * each event to files.trigger. Files that are not the latest version, or whose softDelete returns
 * empty, are skipped without error. The returned list holds only the files that files.trigger gave
 * back.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.ParentDTO;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionByActorTrigger;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
@Log4j2
@AllArgsConstructor
public class SoftDeleteFiles {

    private final Files files;
    private final DataroomContentPathResolver pathResolver;
    private final FileVersionInformationService fileVersionInformationService;


    /**
     * Only handles the files on the requested page that are in the shared and accessible state, so
     * callers page through to cover a whole folder. Child paths are built from the parent's
     * original paths, and the method never returns a failure.
     */
    public Either<FileDomainError, List<File>> softDeleteFilesIfOrphaned(@NonNull ParentDTO parent, @NonNull DeletionTrigger trigger, Pageable pageable) {
        List<File> filesFromFolder = files.findPageForParentInStateSharedAndAccessible(parent.uuid(), pageable);

        // An empty page returns an empty success early, without calling the version service or
        // triggering anything.
        if (filesFromFolder.isEmpty()) {
            log.debug("No files found for folder with id {} to soft delete", parent.uuid());
            return Result.success(List.of());
        }

        List<File> deletedFiles = softDelete(parent.originalUuidPath(), parent.originalPath(), filesFromFolder, trigger);
        return Result.success(deletedFiles);
    }

    /**
     * Groups files by parent id so each parent's two paths are resolved once, not once per file.
     * For example, five files under two parents cause two uuid lookups and two path lookups. The
     * default grouping map is unordered, so the output order can differ from the input order.
     */
    public List<File> softDelete(List<File> filesToDelete, Actor actor) {
        return filesToDelete.stream()
                .collect(Collectors.groupingBy(f -> f.getFileInformation().getParentId()))
                .entrySet().stream()
                .flatMap(entry -> {
                    ParentId parentId = entry.getKey();
                    List<File> filesInParent = entry.getValue();
                    // The uuid path and the name path are resolved separately, and the private
                    // softDelete needs both.
                    DataroomContentPath uuidPath = pathResolver.resolveUuidPathFor(parentId);
                    DataroomContentPath path = pathResolver.resolvePathFor(parentId);
                    return filesInParent.stream()
                            .flatMap(f -> softDelete(uuidPath, path, List.of(f), DeletionByActorTrigger.newCascade(actor)).stream());
                }).toList();
    }

    /**
     * A file is dropped when it is not the latest version, or when its softDelete gives no event
     * (an UploadedFile always gives none).
     */
    private List<File> softDelete(DataroomContentPath parentUuidPath, DataroomContentPath parentPath, List<File> filesToDelete, DeletionTrigger trigger) {

        // The name path is extended with the file's name and the uuid path with the file's id. For
        // a file named a.pdf under parent path /x, the name path becomes /x/a.pdf.
        return filesToDelete.stream()
                .filter(fileVersionInformationService::isLatestFileVersion)
                .map(file -> file.softDelete(trigger, parentPath.createChildPath(file.getFileInformation().getName()), parentUuidPath.createChildPath(file.getFileInformation().getId().getId())))
                .flatMap(Optional::stream).map(soft -> {
                    // The file returned by files.trigger, not the input file, is what goes into
                    // the result.
                    File file = files.trigger(soft);
                    log.info("Soft deleted file with id {} in parent {} from sharer with id {}", soft.getFileId(), soft.getFile().parentId(), soft.getFileInformation().getSharer().getId());
                    return file;
                }).toList();
    }
}
