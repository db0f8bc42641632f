/*
 * Records that one user granted another access to a dataroom: the aggregate builds a
 * DataroomAccessGranted event and Datarooms.trigger applies it.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class NotifyUserAfterDataroomAccessGranted {

    private final Datarooms datarooms;

    public void notifyUser(SecutransferUserId userWhoGrantedAccess, SecutransferUserId userWhoGotAccess, DataroomId  dataroomId){
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomId);
        // Unlike the Either-returning use cases here, a missing dataroom throws
        // IllegalStateException, so callers must pass only ids that exist.
        if(dataroomOptional.isEmpty()){
            throw new IllegalStateException("Dataroom with id "+dataroomId+" was not found");
        }
        DataroomAccessGranted event  = dataroomOptional.get().notifyUserOnAccessGranted(userWhoGrantedAccess, userWhoGotAccess);
        this.datarooms.trigger(event);
    }
}
