/*
 * Deletes every trash bin entry, either on the calling thread or asynchronously through Spring's
 * @Async. Only one emptying run per service instance proceeds at a time; a concurrent request is
 * logged and dropped. Entries are fetched ten at a time in descending id order and deleted one by
 * one, and failed deletions are logged and skipped.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntries;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntry;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Log4j2
@AllArgsConstructor
@Service
public class EmptyTrashBinService {

    private static final int EMPTY_TRASH_BIN_PAGE_SIZE = 10;
    private static final Sort SORT_BY = Sort.by(Sort.Order.desc("id"));

    private final TrashBinEntries trashBinEntries;
    private final DeleteTrashBinEntry deleteTrashBinEntry;
    private final AtomicBoolean emptyingTrashBin = new AtomicBoolean(false);

    @Async
    public void emptyTrashBinInBackground() {
        emptyTrashBin();
    }

    public void emptyTrashBin() {
        // compareAndSet lets exactly one caller switch the flag from false to true; every other
        // caller returns at once.
        if (!emptyingTrashBin.compareAndSet(false, true)) {
            log.info("Emptying the trash bin is already in progress, ignoring the new request");
            return;
        }

        try {
            deleteAllEntries();
        } catch (RuntimeException e) {
            log.error("Emptying the trash bin failed", e);
        } finally {
            // The flag is reset in finally so that a failed run does not block every later
            // request.
            emptyingTrashBin.set(false);
        }
    }

    private void deleteAllEntries() {
        var pageable = PageRequest.of(0, EMPTY_TRASH_BIN_PAGE_SIZE, SORT_BY);
        List<TrashBinEntry> entries;

        // This rereads the same page, because deleted entries drop out of the next query, and
        // moves to the next page only when every entry on it failed. The loop ends when a page
        // comes back empty.
        do {
            entries = trashBinEntries.findPage(pageable);
            long failedDeletions = entries.stream().filter(entry -> !deleteEntry(entry)).count();
            if (failedDeletions == entries.size()) {
                pageable = pageable.next();
            }
        } while (!entries.isEmpty());
    }

    private boolean deleteEntry(TrashBinEntry trashBinEntry) {
        return deleteTrashBinEntry.deleteEntry(trashBinEntry.getDeletionId())
                .peekLeft(error -> log.warn(
                        "Skipping trash bin entry {} while emptying the trash bin: {}",
                        trashBinEntry.getDeletionId().getId(),
                        error.getError()))
                .isRight();
    }
}
