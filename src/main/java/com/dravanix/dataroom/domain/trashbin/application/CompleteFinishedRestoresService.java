/*
 * Drives CompleteFinishedRestores over all restoring entries. It starts at cursor 0 and follows
 * each page's nextCursor until a page comes back empty.
 */
package com.dravanix.dataroom.domain.trashbin.application;

import com.dravanix.dataroom.domain.trashbin.model.RestoringEntries;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CompleteFinishedRestoresService {
    private final int pageSize;

    private final CompleteFinishedRestores completeFinishedRestores;

    public void completeFinishedRestores() {
        RestoringEntries entries = completeFinishedRestores.complete(0L, pageSize);
        while (!entries.isEmpty()) {
            entries = completeFinishedRestores.complete(entries.nextCursor(), pageSize);
        }
    }
}
