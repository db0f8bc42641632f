package com.dravanix.dataroom.domain.file.model.fileactivity;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.file.model.FileInformation;
import com.dravanix.dataroom.domain.file.model.FilePath;
import com.dravanix.dataroom.domain.file.model.FilePathService;
import com.dravanix.dataroom.domain.file.model.FileUploadedByUserActivityEvent;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import lombok.Generated;
import lombok.RequiredArgsConstructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@RequiredArgsConstructor
public class TriggerFileUploadedActivity {

    @Generated
    private static final Logger log = LogManager.getLogger(TriggerFileUploadedActivity.class);

    private final FileActivities fileActivities;
    private final FilePathService filePathService;
    private final SecutransferUsers secutransferUsers;

    public void triggerFileUploadedByUser(Dataroom possibleContainingDataroom, FileInformation fileInformation) {
        secutransferUsers.findBy(fileInformation.getSharer()).ifPresentOrElse(
                secutransferUser -> {
                    FilePath filePath = filePathService.getFilePath(possibleContainingDataroom.getName(), fileInformation);
                    fileActivities.trigger(FileUploadedByUserActivityEvent.now(fileInformation, filePath, possibleContainingDataroom.getName(), secutransferUser));
                },
                () -> log.error("Sharer with id {} not found, so that the file upload activity could not be saved!", fileInformation.getSharer())
        );
    }
}
