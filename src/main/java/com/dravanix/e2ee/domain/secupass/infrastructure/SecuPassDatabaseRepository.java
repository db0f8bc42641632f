/*
 * SecuPasses on SECUPASS. Nothing in the program creates SecuPasses: users have one only where a
 * row was put there.
 */
package com.dravanix.e2ee.domain.secupass.infrastructure;

import com.dravanix.e2ee.domain.secupass.model.SecuPass;
import com.dravanix.e2ee.domain.secupass.model.SecuPasses;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class SecuPassDatabaseRepository implements SecuPasses {

    private final SecuPassEntityRepository repository;

    @Override
    public Optional<SecuPass> findBy(SecutransferUserId userId) {
        // Empty when the user has no row; otherwise the row is mapped to a domain SecuPass.
        return repository.findByUseruuid(userId.getId()).map(SecuPassDatabaseRepository::toSecuPass);
    }

    @Override
    public List<SecuPass> findByUserUuids(List<UUID> userUuids) {
        // Users without a row are simply missing from the result, so the list can be shorter than
        // the input, and its order is not tied to the input's.
        return repository.findAllByUseruuidIn(userUuids).stream().map(SecuPassDatabaseRepository::toSecuPass).toList();
    }

    /**
     * The one mapping both lookups share: the row's user UUID becomes a SecutransferUserId and the
     * public key is copied as is.
     */
    private static SecuPass toSecuPass(SecuPassDatabaseEntity entity) {
        return new SecuPass(SecutransferUserId.from(entity.getUseruuid()), entity.getPublicKey());
    }
}
