/*
 * Lists one page of available datarooms on which the currently authenticated user has access, with
 * paging taken from the Spring Data Pageable passed in.
 */
package com.dravanix.dataroom.domain.dataroom.application;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

@RequiredArgsConstructor
public class ListDataroomsOnWhichIHaveAccessService {

    private final Datarooms datarooms;
    private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;

    public List<Dataroom> listDataroomsOnWhichIHaveAccess(Pageable page) {
        // Throws when nobody is authenticated, so the caller never receives an empty list for that
        // case.
        SecutransferUser loggedInUser = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();
        return datarooms.findAvailablePageForWhichSecutransferUserHasAccess(loggedInUser.getId(), page);
    }

}
