/*
 * Implements the FileStatuses domain port on top of the Spring Data entity repository. Domain ids
 * are unwrapped to raw UUIDs before each query. Every entity read back goes through the nested
 * mapper into a FileStatusInformation, so callers never see entity or JPA types.
 */
package com.dravanix.dataroom.domain.file.filestatus.infrastructure;

import com.dravanix.dataroom.domain.file.filestatus.model.FileStatusInformation;
import com.dravanix.dataroom.domain.file.filestatus.model.FileStatuses;
import com.dravanix.domain.commons.model.FileVersionSetId;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Component;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class FileStatusDatabaseRepository implements FileStatuses {

    private final FileStatusEntityRepository fileStatusEntityRepository;
    private final DomainModelMapper domainModelMapper;

    @Override
    public List<FileStatusInformation> findBy(Set<FileVersionSetId> fileVersionSetIds) {
        // Collects the unwrapped UUIDs into a set for one IN query. Ids without a row are simply
        // absent, so the list can be shorter than the input, and its order follows the query
        // rather than the input.
        return fileStatusEntityRepository.findByFileVersionSetIdIn(fileVersionSetIds.stream()
                .map(FileVersionSetId::getId).collect(Collectors.toSet())
        ).stream().map(domainModelMapper::map).toList();
    }

    @Override
    public Optional<FileStatusInformation> findBy(FileVersionSetId fileVersionSetId) {
        return fileStatusEntityRepository.findByFileVersionSetId(fileVersionSetId.getId()).map(domainModelMapper::map);
    }

    @Override
    public FileStatusInformation create(FileStatusInformation fileStatusInformation) {
        // Always builds a fresh entity, so save inserts it and the database generates its id; the
        // saved entity is then mapped back.
        FileStatusDatabaseEntity entity = fileStatusEntityRepository.save(
                new FileStatusDatabaseEntity(fileStatusInformation.fileVersionSetId().getId(), fileStatusInformation.status())
        );
        return domainModelMapper.map(entity);
    }

    @Override
    public FileStatusInformation update(FileStatusInformation fileStatusInformation) {
        // Bulk update keyed by version set id. The returned row count is ignored, so when no row
        // exists nothing is written and the input is still returned unchanged.
        fileStatusEntityRepository.update(fileStatusInformation.fileVersionSetId().getId(), fileStatusInformation.status());
        return fileStatusInformation;
    }

    @Override
    public void delete(FileVersionSetId fileVersionSetId) {
        fileStatusEntityRepository.deleteByFileVersionSetId(fileVersionSetId.getId());
    }

    @Component
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    static class DomainModelMapper {

        /**
         * Rewraps the stored UUID as a FileVersionSetId and drops the generated row id.
         */
        FileStatusInformation map(FileStatusDatabaseEntity entity) {
            return new FileStatusInformation(
                    FileVersionSetId.from(entity.getFileVersionSetId()),
                    entity.getStatus()
            );
        }

    }

}
