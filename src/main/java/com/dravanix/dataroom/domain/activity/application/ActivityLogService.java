/*
 * Writes activity entries: each request is converted to an Activity and saved through the
 * Activities port.
 */
package com.dravanix.dataroom.domain.activity.application;

import com.dravanix.dataroom.domain.activity.model.Activities;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ActivityLogService {

    private final Activities activities;

    public void storeActivity(ActivityLogRequest activityLogRequest) {
        activities.save(ActivityLogRequestToActivity.parse(activityLogRequest));
    }

}
