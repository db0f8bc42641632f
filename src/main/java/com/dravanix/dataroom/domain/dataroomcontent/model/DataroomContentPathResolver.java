/*
 * Builds DataroomContentPath values for files, folders and datarooms by looking them up through
 * the Files, AvailableFolders, Datarooms and Ancestors ports. Each lookup chain is a nest of
 * Optionals, so a missing item or a missing dataroom gives the shared NA path rather than an empty
 * value or an exception. Name paths take folder names from Ancestors.getAllAncestorNames, while
 * UUID paths take folder ids from Ancestors.getAllAncestorsDesc. The two kinds are resolved
 * independently, and resolvePathPairFor combines them.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.AvailableFolders;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath.NA;

@Service
@RequiredArgsConstructor
public class DataroomContentPathResolver {

    private final Datarooms datarooms;
    private final Ancestors ancestors;
    private final Files files;
    private final AvailableFolders availableFolders;

    /**
     * The dataroom is found through the parent's in-dataroom id. A folder parent adds the names
     * from resolveFolderNames and a dataroom parent adds none, giving "room/<folder names>/file"
     * or "room/file".
     */
    public DataroomContentPath resolvePathFor(FileId fileId) {
        return files.findById(fileId)
                    .map(file -> {
                        ParentId parentId = file.getFileInformation()
                                                .getParentId();

                        return datarooms.findBy(parentId.getInDataroomId())
                                        .map(dataroom -> {
                                            FileSystemCompatibleName name = dataroom.getName();
                                            if (parentId.isFolder()) {
                                                return DataroomContentPath.from(name,
                                                    resolveFolderNames(parentId.getFolder()),
                                                    file.getName()
                                                );
                                            }
                                            return DataroomContentPath.from(name,
                                                file.getName()
                                            );
                                        })
                                        .orElse(NA);
                    })
                    .orElse(NA);
    }

    public DataroomContentPathPair resolvePathPairFor(ParentId parentId) {
        // Each half is looked up separately, so one may be NA while the other is a real path.
        return new DataroomContentPathPair(resolveUuidPathFor(parentId), resolvePathFor(parentId));
    }

    @Deprecated
    public DataroomContentPath resolveUuidPathFor(ParentId parentId) {
        // Dispatches on the parent kind: a folder parent resolves to that folder's path, and any
        // other parent resolves to the dataroom alone.
        if (parentId.isFolder()) {
            return resolveUuidPathFor(parentId.getFolder());
        }
        return resolveUuidPathFor(parentId.getInDataroomId());
    }

    @Deprecated
    public DataroomContentPath resolvePathFor(ParentId parentId) {
        if (parentId.isFolder()) {
            return resolvePathFor(parentId.getFolder());
        }
        return resolvePathFor(parentId.getInDataroomId());
    }

    /**
     * Builds a one-segment name path; get() throws if the dataroom name fails from(String)
     * validation.
     */
    private DataroomContentPath resolvePathFor(DataroomId dataroomId) {
        return datarooms.findBy(dataroomId)
                        .map(dataroom -> DataroomContentPath.from(dataroom.getName()
                                                                          .getName()).get())
                        .orElse(NA);
    }

    /**
     * Builds a one-segment UUID path holding the dataroom id, with no validation.
     */
    private DataroomContentPath resolveUuidPathFor(DataroomId dataroomId) {
        return datarooms.findBy(dataroomId)
                        .map(dataroom -> DataroomContentPath.from(dataroom.getId()))
                        .orElse(NA);
    }

    /**
     * The dataroom comes from the folder's containing dataroom id. Folder names are resolved for
     * this folder id itself and appended after the dataroom name, with no item segment.
     */
    public DataroomContentPath resolvePathFor(FolderId folderId) {
        return availableFolders.findBy(folderId)
                               .map(folder -> datarooms.findBy(folder.getContainingDataroomId())
                                                       .map(dataroom -> {
                                                           List<FileSystemCompatibleName> names = resolveFolderNames(folderId);
                                                           return DataroomContentPath.from(dataroom.getName(),
                                                               names
                                                           );
                                                       })
                                                       .orElse(NA))
                               .orElse(NA);

    }

    /**
     * Mirrors the name variant with ids: the ids getAllAncestorsDesc returns for the parent
     * folder, in that order, then the file id from the file information, all joined without
     * validation.
     */
    public DataroomContentPath resolveUuidPathFor(FileId fileId) {
        return files.findById(fileId)
                    .map(file -> {
                        ParentId parentId = file.getFileInformation()
                                                .getParentId();
                        return datarooms.findBy(parentId.getInDataroomId())
                                        .map(dataroom -> {
                                            DataroomId dataroomId = dataroom.getId();
                                            if (parentId.isFolder()) {
                                                return DataroomContentPath.from(dataroomId,
                                                    ancestors.getAllAncestorsDesc(parentId.getFolder()),
                                                    file.getFileInformation()
                                                        .getId()
                                                );
                                            }
                                            return DataroomContentPath.from(dataroomId,
                                                file.getFileInformation()
                                                    .getId()
                                            );
                                        })
                                        .orElse(NA);
                    })
                    .orElse(NA);
    }

    /**
     * Unlike the name variant, ancestors are taken for the folder's parent and the folder's own id
     * is appended last; a folder directly in a dataroom gives "dataroomId/folderId".
     */
    public DataroomContentPath resolveUuidPathFor(FolderId folderId) {
        return availableFolders.findBy(folderId)
                               .map(folder -> datarooms.findBy(folder.getContainingDataroomId())
                                                       .map(dataroom -> {
                                                           DataroomId dataroomId = dataroom.getId();
                                                           ParentId parentId = folder.getParentId();
                                                           if (parentId.isFolder()) {
                                                               return DataroomContentPath.from(dataroomId,
                                                                   ancestors.getAllAncestorsDesc(parentId.getFolder()),
                                                                   folderId
                                                               );
                                                           }
                                                           return DataroomContentPath.from(dataroomId, folderId);
                                                       })
                                                       .orElse(NA))
                               .orElse(NA);

    }

    /**
     * This is all-or-nothing: a null or empty list, or any ancestor name that fails
     * FileSystemCompatibleName parsing, yields an empty list, and the caller's path then has no
     * folder segments at all.
     */
    private List<FileSystemCompatibleName> resolveFolderNames(FolderId folderId) {
        List<String> allAncestorNames = ancestors.getAllAncestorNames(folderId);
        if (allAncestorNames == null || allAncestorNames.isEmpty()) {
            return List.of();
        }
        List<Either<ArgumentRelatedValidationErrors, FileSystemCompatibleName>> parsedNames = allAncestorNames.stream()
                                                                                          .map(FileSystemCompatibleName::from)
                                                                                          .toList();
        boolean invalid = parsedNames.stream()
                                     .anyMatch(Result::hasFailed);
        if (invalid) {
            return List.of();
        }
        // This is reached only when every Either succeeded, so getSuccess is applied to successes
        // alone.
        return parsedNames.stream()
                          .map(Result::getSuccess)
                          .toList();
    }
}
