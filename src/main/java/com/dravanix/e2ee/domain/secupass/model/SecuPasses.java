package com.dravanix.e2ee.domain.secupass.model;

import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/** Port of the key store: users' SecuPasses. */
public interface SecuPasses {
  Optional<SecuPass> findBy(SecutransferUserId userId);

  List<SecuPass> findByUserUuids(List<UUID> userUuids);
}
