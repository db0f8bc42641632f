/*
 * Receives UserReleasableAccessDescriptorsCreated events published in the Spring application
 * context and passes each event unchanged to AddReleasableAccessDescriptors, which does the actual
 * work.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure;

import com.dravanix.trust_networks.domain.e2ee_access.application.AddReleasableAccessDescriptors;
import com.dravanix.user.domain.user.model.UserReleasableAccessDescriptorsCreated;

import lombok.RequiredArgsConstructor;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AccessDescriptorCreatedListener {
    private final AddReleasableAccessDescriptors addReleasableAccessDescriptors;

    /**
     * When Spring async execution is enabled, this runs on an executor thread, so the publisher
     * does not wait for it and an exception thrown here does not reach the publishing code.
     */
    @Async
    @EventListener(UserReleasableAccessDescriptorsCreated.class)
    public void onUserReleasableAccessDescriptorCreated(
        UserReleasableAccessDescriptorsCreated event) {
        this.addReleasableAccessDescriptors.addReleasableAccessDescriptors(event);
    }
}
