/*
 * Translates low-level content download events into file-level domain events. Spring picks a
 * handle overload by the event's type. The two preview variants, chunked and whole, both yield
 * FilePreviewed, and the two download variants yield FileDownloaded, each carrying the file
 * information, the downloader's id and the file's parent id.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileDownloaded;
import com.dravanix.dataroom.domain.file.model.FilePreviewed;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDownloaded;
import com.dravanix.dataroom.domain.filecontent.model.ChunkedFileContentDownloadedForPreview;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloaded;
import com.dravanix.dataroom.domain.filecontent.model.FileContentDownloadedForPreview;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;

/**
 * Registered as a bean by FileConfiguration rather than by annotation on the class.
 */
@RequiredArgsConstructor
public class FileContentHandler {
  private final DomainEventPublisher domainEventPublisher;

  /**
   * If the event's file or downloader is null, the chained getters throw a NullPointerException
   * before anything is published.
   */
  @EventListener
  public void handle(
      ChunkedFileContentDownloadedForPreview chunkedFileContentDownloadedForPreview) {
    domainEventPublisher.publish(
        FilePreviewed.now(
            chunkedFileContentDownloadedForPreview.getFile().getFileInformation(),
            chunkedFileContentDownloadedForPreview.getDownloader().getId(),
            chunkedFileContentDownloadedForPreview.getFile().getParentId()));
  }

  @EventListener
  public void handle(FileContentDownloadedForPreview fileContentDownloadedForPreview) {
    domainEventPublisher.publish(
        FilePreviewed.now(
            fileContentDownloadedForPreview.getFile().getFileInformation(),
            fileContentDownloadedForPreview.getDownloader().getId(),
            fileContentDownloadedForPreview.getFile().getParentId()));
  }

  /**
   * Chunked and whole downloads produce the same FileDownloaded event, so consumers cannot tell
   * them apart.
   */
  @EventListener
  public void handle(ChunkedFileContentDownloaded chunkedFileContentDownloaded) {
    domainEventPublisher.publish(
        FileDownloaded.now(
            chunkedFileContentDownloaded.getFile().getFileInformation(),
            chunkedFileContentDownloaded.getDownloader().getId(),
            chunkedFileContentDownloaded.getFile().getParentId()));
  }

  @EventListener
  public void handle(FileContentDownloaded fileContentDownloaded) {
    domainEventPublisher.publish(
        FileDownloaded.now(
            fileContentDownloaded.getFile().getFileInformation(),
            fileContentDownloaded.getDownloader().getId(),
            fileContentDownloaded.getFile().getParentId()));
  }
}
