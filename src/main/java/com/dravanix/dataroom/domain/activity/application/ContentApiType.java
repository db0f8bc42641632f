/*
 * Kind of content an activity entry refers to.
 */
package com.dravanix.dataroom.domain.activity.application;

public enum ContentApiType {
    FILE,
    FOLDER,
    DATAROOM
}
