/*
 * A file's key, encrypted with one user's public key, so that only this user can decrypt it.
 */
package com.dravanix.e2ee.domain.files.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.NonNull;
import lombok.Value;

@Value
public class UserFileEncryptedKey {
    @NonNull SecutransferUserId secutransferUserId;
    @NonNull FileEncryptionMetaData fileEncryptionMetaData;
    @NonNull String encryptedFileKey;
}
