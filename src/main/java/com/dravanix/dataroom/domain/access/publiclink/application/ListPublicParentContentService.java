/*
 * Serves public recipients of a link: the token is resolved to its target, and from there the
 * caller can list the target, list a folder navigated to below it, or fetch one file. Every
 * listing goes through listContentOf, which reads the container's available subfolders and its
 * shared, accessible files without paging and attaches direct child counts from one batch call.
 * Navigated folders are checked against the target's scope, which also yields the breadcrumb.
 * Every rejection, whatever its cause, is reported as PUBLIC_LINK_NOT_RESOLVABLE.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTargetScope;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenValue;
import com.dravanix.dataroom.domain.access.publiclink.model.ValidatedParentWithPublicLinkResolver;
import com.dravanix.dataroom.domain.access.publiclink.model.errors.PublicLinkDomainErrorCode;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentItemDirectChildCountBatchProcessor;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

/**
 * Lists the content of the subtree a public-link token grants. Each visible folder entry
 * carries its {@code directChildCount}. Public recipients may resolve a file only when it is
 * within the token's scope and is the latest, accessible version.
 */
@Service
@RequiredArgsConstructor
public class ListPublicParentContentService {

    private final ValidatedParentWithPublicLinkResolver validatedParentWithPublicLinkResolver;
    private final Folders folders;
    private final Files files;
    private final DataroomContentItemDirectChildCountBatchProcessor directChildCountBatchProcessor;
    private final PublicLinkTargetScope publicLinkTargetScope;

    public Either<PublicLinkDomainErrorCode, PublicParentContent> list(PublicLinkTokenValue token) {
        // The token target is the root of what the link shares, so it is listed with an empty
        // breadcrumb; a token that does not resolve yields the error.
        return validatedParentWithPublicLinkResolver.resolveTarget(token)
                .map(target -> Result.<PublicLinkDomainErrorCode, PublicParentContent>success(
                        listContentOf(target.asParentId(), target.getName(), List.of())))
                .orElseGet(() -> Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_RESOLVABLE));
    }

    /**
     * Lists the content of a folder navigated to from the token target. The token target itself
     * is listed directly; any other folder must exist, be available and lie within the shared
     * scope.
     */
    public Either<PublicLinkDomainErrorCode, PublicParentContent> list(PublicLinkTokenValue token, UUID parentId) {
        return validatedParentWithPublicLinkResolver.resolveTarget(token)
                .map(target -> {
                    ParentId targetParent = target.asParentId();
                    // Raw ids are compared, so for a dataroom target passing the dataroom's own id
                    // lists the dataroom root; any other id is treated as a folder id.
                    if (targetParent.getRawParentId().getId().equals(parentId)) {
                        return Result.<PublicLinkDomainErrorCode, PublicParentContent>success(
                                listContentOf(targetParent, target.getName(), List.<Folder>of()));
                    }
                    return resolveNavigatedFolder(targetParent, FolderId.from(parentId));
                })
                .orElseGet(() -> Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_RESOLVABLE));
    }

    public Either<PublicLinkDomainErrorCode, File> resolveFile(PublicLinkTokenValue token, UUID rawFileId) {
        // Checks run in a fixed order: existence, scope, state, then latest version; all failures
        // return the same code, so a caller cannot tell a missing file from one outside the link.
        var fileOpt = files.findById(FileId.from(rawFileId));
        if (fileOpt.isEmpty()) return Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_RESOLVABLE);
        var file = fileOpt.get();
        // Scope is checked on the file's parent, so a file is reachable exactly when the container
        // it sits in lies within the token's scope.
        if (!validatedParentWithPublicLinkResolver.isWithinScope(token, file.getParentId())) {
            return Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_RESOLVABLE);
        }
        // Only accessible files can be resolved.
        if (FileState.mapToFileState(file) != FileState.ACCESSIBLE) {
            return Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_RESOLVABLE);
        }
        // Only the latest version can be resolved.
        var latestOpt = files.findLatestByFileVersionSetId(file.getFileVersionSetId());
        // An older version is rejected even if it is in scope and accessible, e.g. version 1 of a
        // set whose latest entry is version 2.
        if (latestOpt.isEmpty() || !latestOpt.get().id().equals(file.id())) {
            return Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_RESOLVABLE);
        }
        return Result.success(file);
    }

    private Either<PublicLinkDomainErrorCode, PublicParentContent> resolveNavigatedFolder(
            ParentId targetParent, FolderId navigatedFolderId) {
        // Unavailable navigated folders are not resolvable.
        var navigatedOpt = folders.findBy(navigatedFolderId).filter(Folder::isAvailable);
        if (navigatedOpt.isEmpty()) {
            return Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_RESOLVABLE);
        }
        // An empty result from covers means the folder lies outside the target's scope; otherwise
        // its value is the breadcrumb passed to the listing.
        return publicLinkTargetScope.covers(targetParent, navigatedOpt.get())
                .map(breadcrumb -> Result.<PublicLinkDomainErrorCode, PublicParentContent>success(listContentOf(
                        ParentId.from(navigatedOpt.get().getContainingDataroomId(), navigatedOpt.get().getId()),
                        navigatedOpt.get().getName(),
                        breadcrumb)))
                .orElseGet(() -> Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_RESOLVABLE));
    }

    private PublicParentContent listContentOf(ParentId container, FileSystemCompatibleName name,
                                              List<Folder> breadcrumb) {
        // Unpaged reads the whole folder; availability is filtered here in memory, whereas files
        // come back already restricted to shared and accessible by the repository query.
        var visibleFolders = folders.findPageByParent(container, Pageable.unpaged())
                .stream()
                .filter(Folder::isAvailable)
                .toList();
        var visibleFiles = files.findPageForParentInStateSharedAndAccessible(
                container, Pageable.unpaged());

        // One batched count for all listed folders instead of a query per folder.
        var childCounts = directChildCountBatchProcessor.countDirectChildrenByParentIds(visibleFolders.stream()
                .map(folder -> folder.getId().getId().toString())
                .collect(Collectors.toSet()));

        // Counts are keyed by the folder UUID as a string; folders absent from the map get 0, e.g.
        // folders A and B with the map {A=3} give entries 3 and 0.
        var folderEntries = visibleFolders.stream()
                .map(folder -> new PublicFolderEntry(folder, childCounts.getOrDefault(folder.getId().getId().toString(), 0)))
                .toList();

        // Both ids come from the container, so they describe whichever folder or dataroom was
        // actually listed.
        return new PublicParentContent(
                container.getRawParentId().getId(),
                container.getInDataroomId().getId(),
                name,
                breadcrumb,
                folderEntries,
                visibleFiles);
    }
}
