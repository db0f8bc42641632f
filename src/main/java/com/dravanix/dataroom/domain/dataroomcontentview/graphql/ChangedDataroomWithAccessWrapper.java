/*
 * Carries a renamed dataroom's id, name, creation time, creator and encryption flag, copied out of
 * a DataroomRenamed event, together with the ids of users holding access rights. The private
 * constructor leaves from as the only way to build one, and Lombok's @NonNull makes it throw
 * NullPointerException if any value other than the flag is null.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroom.model.DataroomRenamed;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ChangedDataroomWithAccessWrapper {

    @NonNull
    String dataroomId;
    @NonNull
    String dataroomName;

    @NonNull
    UniformPreciseTime createdAt;

    @NonNull
    UUID createdBySecutransferUser;

    @NonNull
    List<UUID> usersWithAccessRights;

    boolean encrypted;

    public static ChangedDataroomWithAccessWrapper from(
            final DataroomRenamed dataroomRenamedEvent,
            final List<UUID> usersWithAccessRights
    ) {
        return new ChangedDataroomWithAccessWrapper(
                dataroomRenamedEvent.getDataroomId().toString(),
                dataroomRenamedEvent.getDataroomName().getName(),
                dataroomRenamedEvent.getCreatedAt(),
                dataroomRenamedEvent.getCreatedBySecutransferUser(),
                usersWithAccessRights,
                dataroomRenamedEvent.isEncrypted()
        );
    }
}
