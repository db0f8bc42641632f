/*
 * A user's SecuPass: the public key that file keys are encrypted with for this user.
 */
package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.NonNull;
import lombok.Value;

@Value
public class SecuPass {
    @NonNull SecutransferUserId secutransferUserId;
    @NonNull String publicKey;
}
