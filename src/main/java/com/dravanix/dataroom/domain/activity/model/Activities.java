/*
 * Port for persisting a single dataroom Activity record.
 */
package com.dravanix.dataroom.domain.activity.model;

public interface Activities {
    void save(Activity activity);
}
