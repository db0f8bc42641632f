/*
 * Keeps segment contents as files in the storage folder (setting dravanix.delivery.storageFolder),
 * one file per storage slot.
 */
package com.dravanix.secumails.domain.delivery.infrastructure;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Keeps each segment's bytes as one file, named by its storage-slot UUID, directly in the
 * configured folder. write replaces an existing file, read returns a stream the caller must close,
 * and delete ignores a missing file. IOExceptions from read and delete surface as
 * UncheckedIOException, while write passes them on checked.
 */
@Component
public class SegmentStorage {

    private final Path folder;

    public SegmentStorage(@Value("${dravanix.delivery.storageFolder}") String folder) {
        this.folder = Path.of(folder);
    }

    public void write(String storageSlotUuid, InputStream content) throws IOException {
        // The folder is created lazily on write, so reading before any write fails with
        // UncheckedIOException.
        Files.createDirectories(folder);
        Files.copy(content, slot(storageSlotUuid), StandardCopyOption.REPLACE_EXISTING);
    }

    public InputStream read(String storageSlotUuid) {
        try {
            return Files.newInputStream(slot(storageSlotUuid));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void delete(String storageSlotUuid) {
        try {
            Files.deleteIfExists(slot(storageSlotUuid));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path slot(String storageSlotUuid) {
        // The slot UUID is resolved as a plain file name inside the folder.
        return folder.resolve(storageSlotUuid);
    }
}
