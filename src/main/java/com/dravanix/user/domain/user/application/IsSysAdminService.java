/*
 * Tells whether a user is a system administrator.
 */
package com.dravanix.user.domain.user.application;

import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class IsSysAdminService {

    private final SecutransferUsers secutransferUsers;

    public boolean isSysAdmin(SecutransferUserId userId) {
        // The answer is passed through unchanged from SecutransferUsers.isUserAdmin, including for
        // an id that has no user.
        return secutransferUsers.isUserAdmin(userId);
    }
}
