/*
 * Calls refresh on the shared IEE configuration version holder whenever a user's group membership
 * or group rank changes. Neither handler reads the event's contents. The current-user
 * configuration endpoint derives its ETag from this holder, so these events feed into its
 * conditional-GET answers.
 */
package com.dravanix.secumails.domain.iee_config.infrastructure;

import com.dravanix.secumails.domain.iee_config.IEEConfigurationVersionHolder;
import com.dravanix.user.domain.user.model.SecutransferUserGroupMembershipChanged;
import com.dravanix.user.domain.user.model.SecutransferUserGroupRankChanged;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class IEEConfigVersionRefreshListener {

    private final IEEConfigurationVersionHolder ieeConfigurationVersionHolder;

    @EventListener
    public void handleSecutransferUserGroupMembershipChanged(SecutransferUserGroupMembershipChanged event) {
        // This runs synchronously in the publisher's thread, because the listener has no async or
        // transactional-phase annotation.
        ieeConfigurationVersionHolder.refresh();
    }

    @EventListener
    public void handleSecutransferUserGroupRankChanged(SecutransferUserGroupRankChanged event) {
        ieeConfigurationVersionHolder.refresh();
    }
}
