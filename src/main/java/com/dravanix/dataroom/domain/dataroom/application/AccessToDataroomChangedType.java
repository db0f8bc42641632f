/*
 * Reason carried by an access-change event: access added to or removed from a user.
 */
package com.dravanix.dataroom.domain.dataroom.application;

public enum AccessToDataroomChangedType {

    //if user has been granted access to the data room (i.e. dataroom added to the visible)
    GRANTED,

    //if user's access to data room has been revoked (i.e. dataroom removed from the visible)
    REVOKED

}
