/*
 * Turns file-content download events into recorded file activities. Each of the four Spring event
 * listeners takes the dataroom id from the file's parent id, looks up the dataroom name, builds
 * the file path from that name and the file information, and triggers an activity carrying the
 * downloader. Chunked and whole-file downloads both become a download activity, while both preview
 * events become a view activity. The class keeps no state of its own beyond the lookup and
 * activity collaborators passed to its constructor.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.FileDownloadedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.FilePath;
import com.dravanix.dataroom.domain.file.model.FilePathService;
import com.dravanix.dataroom.domain.file.model.FileViewedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDownloaded;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDownloadedForPreview;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloaded;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloadedForPreview;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class DownloadFileHandler {

    private final FilePathService filePathService;
    private final Datarooms datarooms;
    private final FileActivities fileActivities;

    /**
     * Listens for chunked downloads; apart from the event type it listens for, this is the same as
     * handleFileDownloaded, so a file fetched in chunks and one fetched whole are recorded alike.
     */
    @EventListener
    public void handleChunkedFileDownloaded(ChunkedFileContentDownloaded event) {
        // The name is resolved first because getFilePath needs it; if no dataroom matches the id,
        // null is passed on to both getFilePath and the activity event.
        FileSystemCompatibleName dataroomName = getDataroomName(event.getFile().getFileInformation().getParentId().getInDataroomId());
        FilePath filePath = filePathService.getFilePath(dataroomName, event.getFile().getFileInformation());
        fileActivities.trigger(FileDownloadedByUserActivityEvent.now(event.getFile(), filePath, dataroomName, event.getDownloader()));
    }

    /**
     * A chunked preview is recorded as a view, not a download, though the content was fetched the
     * same way.
     */
    @EventListener
    public void handleChunkedFileViewed(ChunkedFileContentDownloadedForPreview event) {
        FileSystemCompatibleName dataroomName = getDataroomName(event.getFile().getFileInformation().getParentId().getInDataroomId());
        FilePath filePath = filePathService.getFilePath(dataroomName, event.getFile().getFileInformation());
        fileActivities.trigger(FileViewedByUserActivityEvent.now(event.getFile(), filePath, dataroomName, event.getDownloader()));
    }

    @EventListener
    public void handleFileDownloaded(FileContentDownloaded event) {
        FileSystemCompatibleName dataroomName = getDataroomName(event.getFile().getFileInformation().getParentId().getInDataroomId());
        FilePath filePath = filePathService.getFilePath(dataroomName, event.getFile().getFileInformation());
        fileActivities.trigger(FileDownloadedByUserActivityEvent.now(event.getFile(), filePath, dataroomName, event.getDownloader()));
    }

    /**
     * Non-chunked preview, also recorded as a view.
     */
    @EventListener
    public void handleFileDownloadedForPreview(FileContentDownloadedForPreview event) {
        FileSystemCompatibleName dataroomName = getDataroomName(event.getFile().getFileInformation().getParentId().getInDataroomId());
        FilePath filePath = filePathService.getFilePath(dataroomName, event.getFile().getFileInformation());
        fileActivities.trigger(FileViewedByUserActivityEvent.now(event.getFile(), filePath, dataroomName, event.getDownloader()));
    }

    /**
     * Unwraps the Optional into null when no dataroom has this id, so callers get a null name
     * rather than an exception.
     */
    private FileSystemCompatibleName getDataroomName(DataroomId dataroomId) {
        return datarooms.findBy(dataroomId).map(Dataroom::getName).orElse(null);
    }
}
