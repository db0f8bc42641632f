/*
 * Kind of item that an Activity's content id refers to.
 */
package com.dravanix.dataroom.domain.activity.model;

public enum ContentType {
    FILE,
    FOLDER,
    DATAROOM;
}
