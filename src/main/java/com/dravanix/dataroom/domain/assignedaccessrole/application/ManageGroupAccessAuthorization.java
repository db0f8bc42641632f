/*
 * Decides whether a user may manage group access by querying SecutransferUsers. It holds no state
 * and is a Spring service so it can be injected.
 */
package com.dravanix.dataroom.domain.assignedaccessrole.application;

import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ManageGroupAccessAuthorization {

	private final SecutransferUsers secutransferUsers;

	/**
	 * Group access may be managed by admins and by users holding the group access management permission.
	 */
	public boolean mayManageGroupAccess(SecutransferUserId secutransferUserId) {
		// The check short-circuits, so the permission query runs only for users who are not
		// admins.
		return secutransferUsers.isUserAdmin(secutransferUserId) ||
			secutransferUsers.mayManageGroupAccess(secutransferUserId);
	}

}
