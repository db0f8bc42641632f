/*
 * Answers name-collision questions for one parent by combining a files query with a folders query:
 * whether a name is taken, optionally ignoring one given file or folder, and which numeric base_N
 * suffixes already exist. Exact-name folder matches come from availableFolders, prefix scans from
 * folders. RenameDataroomContent uses these answers to choose a free name.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.AvailableFolders;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import io.vavr.control.Either;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DetectDataroomContentCollision {

    private final Files files;
    private final AvailableFolders availableFolders;
    private final Folders folders;

    public boolean checkIfContentWithNameAlreadyExists(
            ParentId parentId,
            FileSystemCompatibleName contentName) {
        // Null for exceptForId selects the branch that excludes nothing.
        return checkIfContentWithNameAlreadyExists(parentId, contentName, null);
    }

    /// ***
    /// check if a file or folder with the given name already exists in the parent,
    /// ignoring the content identified by exceptForId
    /// ***
    public boolean checkIfContentWithNameAlreadyExists(
            ParentId parentId,
            FileSystemCompatibleName contentName,
            Either<FileId, FolderId> exceptForId) {
        List<Folder> folders = availableFolders.findByParentIdAndName(parentId, contentName);
        if (exceptForId == null) {
            return (checkIfFileWithNameAlreadyExists(parentId, contentName)
                    || !folders.isEmpty());
        }

        // Left excludes a file: the files query skips that id, but any folder with the name still
        // collides.
        if (exceptForId.isLeft()) {
            FileId fileIdInPlace = exceptForId.getLeft();
            return (files.fileNameExistsInPlaceExceptForFileId(fileIdInPlace, parentId, contentName)
                    || !folders.isEmpty());

        }

        // Right excludes a folder: only folders with another id count, plus any file with the
        // name; e.g. a folder renamed to its current name matches only itself and yields false.
        FolderId folderId = exceptForId.get();
        return (folders.stream().anyMatch(folder -> !folder.getId().equals(folderId))
                || checkIfFileWithNameAlreadyExists(parentId, contentName));
    }

    public boolean checkIfFileWithNameAlreadyExists(
            ParentId parentId,
            FileSystemCompatibleName contentName) {
        return files.fileNameExistsInPlaceCaseInsensitive(parentId, contentName);
    }

    /**
     * Merges file and folder names starting with baseName_ and keeps parsable suffixes; for report
     * and pdf, report_1.pdf and report_2.PDF give {1, 2} while report_x.pdf is dropped.
     */
    public Set<Integer> findExistingNameSuffixes(ParentId parentId, String baseName, String extension) {
        String prefix = baseName + "_";
        Set<String> existingNames = new HashSet<>();
        existingNames.addAll(files.findNamesStartingWithInPlace(parentId, prefix));
        existingNames.addAll(folders.findNamesStartingWithInPlace(parentId, prefix));
        return existingNames.stream()
                .map(name -> parseSuffix(name, prefix, extension))
                .flatMap(Optional::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Prefix and extension match case-insensitively; a name equal to or shorter than the prefix,
     * or not starting with it, yields empty.
     */
    private Optional<Integer> parseSuffix(String name, String prefix, String extension) {
        if (name.length() <= prefix.length()
                || !name.regionMatches(true, 0, prefix, 0, prefix.length())) {
            return Optional.empty();
        }
        String suffix = name.substring(prefix.length());
        // At least one character must precede .extension, so report_.pdf is rejected; with an
        // empty extension the whole remainder must be the number.
        if (!extension.isEmpty()) {
            String dotExt = "." + extension;
            if (suffix.length() > dotExt.length()
                    && suffix.regionMatches(true, suffix.length() - dotExt.length(), dotExt, 0, dotExt.length())) {
                suffix = suffix.substring(0, suffix.length() - dotExt.length());
            } else {
                return Optional.empty();
            }
        }
        if (!suffix.chars().allMatch(Character::isDigit)) {
            return Optional.empty();
        }
        // Digit-only text can still overflow int, e.g. 99999999999, and is then treated as no
        // suffix.
        try {
            return Optional.of(Integer.parseInt(suffix));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

}
