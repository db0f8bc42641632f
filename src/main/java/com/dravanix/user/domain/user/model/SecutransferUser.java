/*
 * A user as the other parts see it: id, e-mail, name, registration state, the groups it belongs
 * to, whether it is a system administrator, and its public key information.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.user.infrastructure.PublicKeyInformation;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecutransferUser {

    @NonNull SecutransferUserId id;
    @NonNull SecutransferUserEmail email;
    @NonNull SecutransferUserFullName fullName;
    @NonNull SecutransferUserState state;
    @NonNull List<SecutransferUserGroup> groups;
    boolean sysAdmin;
    @NonNull PublicKeyInformation publicKeyInformation;

    /**
     * The user domain stores no public keys, so the public key information holds none.
     */
    public static SecutransferUser from(SecutransferUserId id,
                                        SecutransferUserEmail email,
                                        SecutransferUserFullName fullName,
                                        SecutransferUserState state,
                                        List<SecutransferUserGroup> groups,
                                        boolean sysAdmin) {
        return new SecutransferUser(id, email, fullName, state, List.copyOf(groups), sysAdmin,
                PublicKeyInformation.from(id.getId(), email.getEmail(), null, null));
    }
}
