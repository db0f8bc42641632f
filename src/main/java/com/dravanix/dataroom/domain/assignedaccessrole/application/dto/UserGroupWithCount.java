/*
 * Pairs a user group with an integer member count in one immutable record.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application.dto;

import com.dravanix.user.domain.group.model.SecutransferUserGroup;

public record UserGroupWithCount(
        SecutransferUserGroup group,
        int memberCount
) {}
