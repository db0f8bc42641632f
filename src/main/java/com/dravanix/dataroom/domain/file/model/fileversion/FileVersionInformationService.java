/*
 * Answers version questions by querying Files. It finds the version set of a named file under a
 * parent and reports that set's latest version. It decides whether a file is the latest by
 * comparing its own version with the newest version stored for its set. It also lists every
 * version of one or more sets.
 */
package com.dravanix.dataroom.domain.file.model.fileversion;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileInformation;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
public class FileVersionInformationService {

	private final Files files;

	/**
	 * Returns empty when no file with that name exists under the parent. Otherwise it makes a
	 * second lookup for the set's latest version, which may differ from the version of the file
	 * that was matched by name.
	 */
	public Optional<FileVersionInformation> getFileVersionInformationIfLatestVersionWithNameExists(ParentId parentId, FileSystemCompatibleName fileName) {
		Optional<FileVersionSetId> fileVersionSetIdIfFileWithNameExists = getFileVersionSetIdIfFileWithNameExists(parentId, fileName);
		if (fileVersionSetIdIfFileWithNameExists.isEmpty())
			return Optional.empty();
		FileVersion fileVersion = findLatestFileVersion(fileVersionSetIdIfFileWithNameExists.get());
		// The result of the latest-version lookup is not null-checked before it goes into the
		// constructor.
		return Optional.of(new FileVersionInformation(fileVersionSetIdIfFileWithNameExists.get(), fileVersion));
	}

	public boolean isLatestFileVersion(File file) {
		return isLatestFileVersion(file.getFileInformation());
	}

	public boolean isLatestFileVersion(FileInformation fileInformation) {
		// Compares the version values with equals. For example, a file at version 2 in a set whose
		// latest is 3 gives false, and one stored lookup runs per call.
		return findLatestFileVersion(fileInformation.getFileVersionInformation().fileVersionSetId()).equals(fileInformation.getFileVersionInformation().fileVersion());
	}

	private Optional<FileVersionSetId> getFileVersionSetIdIfFileWithNameExists(ParentId parentId, FileSystemCompatibleName fileName) {
		return files.findFileVersionSetIdIfFileWithNameExists(parentId, fileName);
	}

	private FileVersion findLatestFileVersion(FileVersionSetId fileVersionSetId) {
		return files.findLatestVersionByFileVersionSetId(fileVersionSetId);
	}

	public List<File> getAllFileVersionsForFileVersionSetId(FileVersionSetId fileVersionSetId, Pageable pageable) {
		// Stream.toList produces an unmodifiable copy of the page's contents.
		return files.findAllByFileVersionSetIds(List.of(fileVersionSetId), pageable).stream().toList();
	}

	public List<File> getAllFileVersionsForFileVersionSetIds(List<FileVersionSetId> fileVersionSetIds) {
		// With Pageable.unpaged, all versions of every listed set are loaded in one query.
		return files.findAllByFileVersionSetIds(fileVersionSetIds, Pageable.unpaged());
	}
}
