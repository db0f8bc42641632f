/*
 * Looks up the display details of users by id; ids without a user get no entry.
 */
package com.dravanix.user.domain.user.application;

import com.dravanix.user.domain.user.model.SecutransferUserDetail;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class SecutransferUserDetailService {

    private final SecutransferUsers secutransferUsers;

    public Map<SecutransferUserId, SecutransferUserDetail> getUserDetails(Set<SecutransferUserId> userIds) {
        return secutransferUsers.findDetailsById(userIds);
    }
}
