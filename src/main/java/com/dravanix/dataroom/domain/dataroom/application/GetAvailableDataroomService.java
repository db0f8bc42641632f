/*
 * Answers whether a dataroom id is available by delegating straight to AvailableDatarooms, with no
 * validation or access check of its own.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.dataroom.model.AvailableDatarooms;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GetAvailableDataroomService {

    private final AvailableDatarooms availableDatarooms;

    public boolean isDataroomAvailable(DataroomId dataroomId) {
        return availableDatarooms.isAvailable(dataroomId);
    }

}
