/*
 * Loads file version rows and assembles them into FileWithVersions aggregates, one per version
 * set. Each lookup fetches raw FileDatabaseEntity rows through the entity repository. The list
 * lookups pass the rows to computeNewFiles, which groups them by fileVersionSetId, maps each row
 * to a File and builds one aggregate per group through DomainModelMapper. A group that
 * FileWithVersions.create rejects is logged and left out, so one broken set never fails the whole
 * call. The class keeps no state beyond its two injected collaborators.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.commons.model.parentid.RawParentId;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.filewithversions.FileWithVersions;
import com.dravanix.dataroom.domain.file.model.filewithversions.FilesWithVersions;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileVersionSetId;

import io.vavr.control.Either;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.jetbrains.annotations.NotNull;

/**
 * The constructor is package-private, so instances are created from within this package.
 */
@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
@Log4j2
public class FileDatabaseRepositoryWithVersions implements FilesWithVersions {
  private final FileWithVersionsEntityRepository fileEntityRepository;
  private final FileDatabaseRepository.FileVersionDomainModelMapper fileVersionDomainModelMapper;

  /**
   * An empty input gives an empty list. Collectors.groupingBy collects into a HashMap, so the
   * output order does not follow the input order. For example, rows A1, A2, B1 give groups {A1,
   * A2} and {B1}, and so two aggregates, or one if B's group fails creation.
   */
  @NotNull
  private List<FileWithVersions> computeNewFiles(List<FileDatabaseEntity> fileVersions) {
    return fileVersions.stream()
        .collect(Collectors.groupingBy(FileDatabaseEntity::getFileVersionSetId))
        .values()
        .stream()
        .map(listOfFileVersions -> DomainModelMapper.map(
            listOfFileVersions.stream().map(fileVersionDomainModelMapper::map).toList()))
        .flatMap(Optional::stream)
        .toList();
  }

  @Override
  public List<FileWithVersions> findByFileVersionSetIdList(List<FileVersionSetId> fileVersionSetIds) {

    List<FileDatabaseEntity> fileVersions = fileEntityRepository.findAllByFileVersionSetIdIn(fileVersionSetIds.stream()
        .map(FileVersionSetId::getId)
        .toList());

    return computeNewFiles(fileVersions);
  }

  private static class DomainModelMapper {
    /**
     * A Left from create becomes an empty Optional after logging the reason. For an empty list the
     * set id is logged as "unknown".
     */
    public static Optional<FileWithVersions> map(List<File> fileVersions) {
      Either<FilesError, FileWithVersions> result = FileWithVersions.create(fileVersions);
      if (result.isLeft()) {
        log.error("Tried to map file versions with fileVersionSetId {}, but failed: {}",
            fileVersions.isEmpty() ? "unknown" : fileVersions.get(0).getFileVersionSetId(),
            result.getLeft().getReason());
        return Optional.empty();
      } else {
        return Optional.of(result.get());
      }
    }
  }

  @Override
  public Optional<FileWithVersions> findById(FileId fileId) {
    List<FileDatabaseEntity> fileEntities = fileEntityRepository.findAllWithSameFileVersionSetIdAs(fileId.getId());
    // An empty result returns early, so create is never called with an empty group here.
    if (fileEntities.isEmpty()) {
      return Optional.empty();
    }
    return DomainModelMapper.map(
        fileEntities.stream()
            .map(fileVersionDomainModelMapper::map)
            .toList());
  }

  @Override
  public List<FileWithVersions> findByIdList(List<FileId> fileIds) {

    List<FileDatabaseEntity> fileVersions = fileEntityRepository.findAllABitOptimized(fileIds.stream()
        .map(FileId::getId)
        .toList());

    return computeNewFiles(fileVersions);
  }

  @Override
  public List<FileVersionSetId> findFileVersionSetIdsByParentIdExceptFor(RawParentId parentId, List<FileId> exceptFileIds) {
    // Only set ids are returned, not aggregates; the excluded file ids are unwrapped to raw UUIDs
    // first.
    return fileEntityRepository.findFileVersionSetIdsByParentIdExceptForFileIds(parentId.getId(), exceptFileIds.stream()
            .map(FileId::getId)
            .toList())
        .stream()
        .map(FileVersionSetId::from)
        .toList();
  }
}
