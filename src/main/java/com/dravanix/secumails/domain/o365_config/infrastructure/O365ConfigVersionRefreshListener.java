/*
 * Refreshes the shared O365ConfigurationVersionHolder whenever a user group membership change or
 * rank change event is published in the Spring context. The event contents are ignored. Any such
 * event refreshes the holder, even one unrelated to O365 profiles, which adds to the refreshes
 * O365ConfigService makes after its own profile changes.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure;

import com.dravanix.secumails.domain.o365_config.O365ConfigurationVersionHolder;
import com.dravanix.user.domain.user.model.SecutransferUserGroupMembershipChanged;
import com.dravanix.user.domain.user.model.SecutransferUserGroupRankChanged;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
public class O365ConfigVersionRefreshListener {

    private final O365ConfigurationVersionHolder o365ConfigurationVersionHolder;

    @EventListener
    public void handleSecutransferUserGroupMembershipChanged(
            SecutransferUserGroupMembershipChanged event) {
        o365ConfigurationVersionHolder.refresh();
    }

    @EventListener
    public void handleSecutransferUserGroupRankChanged(SecutransferUserGroupRankChanged event) {
        o365ConfigurationVersionHolder.refresh();
    }
}
