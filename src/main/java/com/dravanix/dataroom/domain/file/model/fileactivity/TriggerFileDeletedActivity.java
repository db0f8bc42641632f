package com.dravanix.dataroom.domain.file.model.fileactivity;

import com.dravanix.dataroom.domain.commons.model.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileDeletedBySystemActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileDeletedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.FilePath;
import com.dravanix.dataroom.domain.file.model.FilePathService;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Generated;
import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@RequiredArgsConstructor
public class TriggerFileDeletedActivity {

    @Generated
    private static final Logger log = LogManager.getLogger(TriggerFileDeletedActivity.class);

    private final FileActivities fileActivities;
    private final FilePathService filePathService;
    private final Datarooms datarooms;

    private final SecutransferUsers secutransferUsers;

    private FilePath computeFilePath(ParentId fileParentId, File file, FileSystemCompatibleName dataroomName) {
        return (fileParentId.isFolder() ? Optional.of(filePathService.getFolderPath(dataroomName, fileParentId.getFolder())) : Optional.<FilePath>empty())
                .map(path -> FilePath.from(path, file.getFileInformation().getName()))
                .orElseGet(() -> FilePath.from(dataroomName, file.getFileInformation().getName()));
    }

    private void triggerFileDeletedByUser(ParentId parentId, SecutransferUserId secutransferUserId, File file) {
        datarooms.findBy(parentId.getInDataroomId())
                .map(dataroom -> FileSystemCompatibleName.from(dataroom.getName().getName()))
                .ifPresentOrElse(
                        fileSystemCompatibleName -> secutransferUsers.findBy(secutransferUserId)
                                .ifPresentOrElse(
                                        secutransferUser -> fileActivities.trigger(
                                                FileDeletedByUserActivityEvent.now(
                                                        file.getFileInformation(),
                                                        computeFilePath(parentId, file, fileSystemCompatibleName.get()),
                                                        fileSystemCompatibleName.get(),
                                                        secutransferUser
                                                )
                                        ),
                                        () -> log.error("Sharer with id {} not found, so that the file delete activity could not be saved!", secutransferUserId.getId())
                                ),
                        () -> log.error("Dataroom with id {} not found, so that the file delete activity could not be saved!", parentId.getInDataroomId())
                );
    }

    private void triggerFileDeletedBySystem(ParentId parentId, File file) {
        datarooms.findBy(parentId.getInDataroomId())
                .map(dataroom -> FileSystemCompatibleName.from(dataroom.getName().getName()))
                .ifPresentOrElse(
                        fileSystemCompatibleName -> fileActivities.trigger(
                                FileDeletedBySystemActivityEvent.now(
                                        file.getFileInformation(),
                                        computeFilePath(parentId, file, fileSystemCompatibleName.get()),
                                        fileSystemCompatibleName.get()
                                )
                        ),
                        () -> log.error("Dataroom with id {} not found, so that the file delete activity could not be saved!", parentId.getInDataroomId())
                );
    }

    public void triggerFileDeletionsByUser(ParentId fileParentId, SecutransferUserId secutransferUserId, List<File> filesIncludingTheirVersionsToBeDeleted) {
        getFilesToSaveActivityFor(filesIncludingTheirVersionsToBeDeleted)
                .forEach(file -> triggerFileDeletedByUser(fileParentId, secutransferUserId, file));
    }

    public void triggerFileDeletionsBySystem(List<File> filesIncludingTheirVersionsToDelete) {
        getFilesToSaveActivityFor(filesIncludingTheirVersionsToDelete)
                .forEach(file -> this.triggerFileDeletedBySystem(file.getFileInformation().getParentId(), file));
    }

    // Keeps only the highest version of each file version set
    private List<File> getFilesToSaveActivityFor(List<File> filesIncludingTheirVersionsToDelete) {
        return filesIncludingTheirVersionsToDelete.stream()
                .collect(
                        Collectors.groupingBy(
                                file -> file.getFileInformation().getFileVersionInformation().fileVersionSetId(),
                                Collectors.maxBy(Comparator.comparingLong(file -> file.getFileInformation().getFileVersionInformation().fileVersion().getVersion()))
                        )
                ).values().stream()
                .filter(Optional::isPresent)
                .map(Optional::get)
                .toList();
    }

}
