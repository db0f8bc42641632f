package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.Value;

/** A user's public key pass. */
@Value(staticConstructor = "from")
public class SecuPass {
  SecutransferUserId secutransferUserId;
  String publicKey;
}
