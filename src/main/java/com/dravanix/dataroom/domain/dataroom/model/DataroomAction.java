/*
 * Pairs a DataroomActionName with the dataroom it acts on; getTarget turns that id into a ParentId
 * so the action fits the generic Action contract.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;

import lombok.NonNull;
import lombok.Value;

@Value
public class DataroomAction implements Action {
    @NonNull
    DataroomActionName name;
    @NonNull
    DataroomId dataroomId;

    private DataroomAction(@NonNull DataroomActionName name, @NonNull DataroomId dataroomId) {
        this.name = name;
        this.dataroomId = dataroomId;
    }

    /**
     * The only way to build one, since the constructor is private; both arguments are null-checked
     * there.
     */
    public static DataroomAction of(DataroomActionName name, DataroomId id) {
        return new DataroomAction(name, id);
    }

    @Override
    public ParentId getTarget() {
        return ParentId.from(dataroomId);
    }
}
