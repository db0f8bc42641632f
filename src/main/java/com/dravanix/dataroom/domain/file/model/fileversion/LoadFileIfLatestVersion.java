/*
 * Loads files by id or by parent and accepts only those that are the newest version in their
 * version set. Loading by id fails with SELECTED_FILES_DO_NOT_EXIST when a file is missing and
 * with NOT_THE_LATEST_VERSION when one is outdated. Loading by parent silently drops older
 * versions instead.
 */
package com.dravanix.dataroom.domain.file.model.fileversion;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
public class LoadFileIfLatestVersion {

	private final Files files;

	private final FileVersionInformationService fileVersionInformationService;

	public Either<FilesError, File> loadByFileId(FileId fileId) {
		Optional<File> maybeFile = files.findById(fileId);
		if (maybeFile.isEmpty())
			return Result.fail(FileDomainError.from(FilesErrorCode.SELECTED_FILES_DO_NOT_EXIST));
		File file = maybeFile.get();
		if (!fileVersionInformationService.isLatestFileVersion(file))
			return Result.fail(FileDomainError.from(FilesErrorCode.NOT_THE_LATEST_VERSION));
		return Result.success(file);
	}

	public Either<FilesError, List<File>> loadByFileIds(List<FileId> fileIds) {
		List<File> files = this.files.findByIdList(fileIds);
		// Only the counts are compared. For example, if three ids are requested and two files come
		// back, the whole call fails.
		if (files.size() != fileIds.size())
			return Result.fail(FileDomainError.from(FilesErrorCode.SELECTED_FILES_DO_NOT_EXIST));
		// A single outdated file fails the entire batch, and each file costs its own
		// latest-version lookup.
		if (files.stream().anyMatch(file -> !fileVersionInformationService.isLatestFileVersion(file)))
			return Result.fail(FileDomainError.from(FilesErrorCode.NOT_THE_LATEST_VERSION));
		return Result.success(files);
	}

	/**
	 * Filtering happens after paging, so a page can return fewer files than its size, or none at
	 * all.
	 */
	public List<File> loadByParentId(ParentId parentId, Pageable page) {
		return files
			.findPageForParent(parentId, page)
			.stream()
			.filter(fileVersionInformationService::isLatestFileVersion)
			.toList();
	}
}
