/*
 * A user as the other parts see it: id, e-mail, name, registration state, the groups it belongs
 * to, whether it is a system administrator, and its public key information.
 */
package com.dravanix.user.domain.user.model;

import com.dravanix.user.domain.group.model.SecutransferUserGroup;
import com.dravanix.user.domain.user.infrastructure.PublicKeyInformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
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
     * The public key is the user's SecuPass, null for a user without one; its hash is "{SHA-512}"
     * followed by the hex SHA-512 of the key.
     */
    public static SecutransferUser from(SecutransferUserId id,
                                        SecutransferUserEmail email,
                                        SecutransferUserFullName fullName,
                                        SecutransferUserState state,
                                        List<SecutransferUserGroup> groups,
                                        boolean sysAdmin,
                                        String publicKey) {
        return new SecutransferUser(id, email, fullName, state, List.copyOf(groups), sysAdmin,
                PublicKeyInformation.from(id.getId(), email.getEmail(), publicKey, publicKey == null ? null : hash(publicKey)));
    }

    private static String hash(String publicKey) {
        try {
            return "{SHA-512}" + HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-512").digest(publicKey.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-512 is not available", e);
        }
    }
}
