/*
 * Implements the domain TemporaryUserWriter and TemporaryUserReader ports on top of
 * TemporaryUserEntityRepository. A write is an upsert keyed on email: an existing row with that
 * email is overwritten in place, otherwise a new row is inserted. A read rewraps the stored UUIDs
 * and email in domain value types.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.trust_networks.domain.connection.model.ConnectionId;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUser;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserReader;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserWriter;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.util.LogMaskingUtil;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Repository;

@Repository
@Log4j2
@RequiredArgsConstructor
public class TemporaryUserDatabaseRepository implements TemporaryUserWriter, TemporaryUserReader {

    private final TemporaryUserEntityRepository temporaryUserEntityRepository;

    @Override
    public void storeTemporaryUser(TemporaryUser temporaryUser) {
        // Email, not user id, decides between update and insert, so this method never adds a
        // second row for an email it finds. If duplicates already exist, only the first is
        // touched.
        var existingEntity = temporaryUserEntityRepository.findFirstByEmail(temporaryUser.getEmail().getValue());

        // Absent domain ids become null so that the nullable columns stay empty.
        UUID connectionUuid = temporaryUser.getConnectionId() != null ? temporaryUser.getConnectionId().getId() : null;
        UUID peerUuid = temporaryUser.getPeerId() != null ? temporaryUser.getPeerId().getId() : null;

        TemporaryUserDatabaseEntity entity;
        if (existingEntity.isPresent()) {
            entity = existingEntity.get();
            // Every column is overwritten, including the UUID. A new user with the same email
            // therefore replaces the earlier UUID, and findByUserId with the old UUID then returns
            // empty.
            entity.setTemporaryUserUUID(temporaryUser.getUserId().getId());
            entity.setEmail(temporaryUser.getEmail().getValue());
            entity.setConnectionId(connectionUuid);
            entity.setPeerId(peerUuid);
            entity.setLastUpdated(temporaryUser.getLastUpdated().toEpochMilli());
            // A missing key clears any key stored earlier instead of keeping it.
            entity.setPublicKey(temporaryUser.getPublicKey().orElse(null));
            entity.setPublicKeyHash(temporaryUser.getPublicKeyHash().orElse(null));
        } else {
            entity = new TemporaryUserDatabaseEntity(
                    temporaryUser.getUserId(),
                    temporaryUser.getEmail(),
                    connectionUuid,
                    peerUuid,
                    temporaryUser.getLastUpdated(),
                    temporaryUser.getPublicKey().orElse(null),
                    temporaryUser.getPublicKeyHash().orElse(null)
            );
        }

        // One save serves both branches, inserting the new entity or writing the changed existing
        // one.
        temporaryUserEntityRepository.save(entity);
        log.info("Stored temporary user information with public key: UUID={}, connectionId={}, peerId={}",
                temporaryUser.getUserId().getId(), connectionUuid, peerUuid);
    }

    @Override
    public Optional<TemporaryUser> findByUserId(UserId temporaryUserUUID) {
        return temporaryUserEntityRepository.findByTemporaryUserUUID(temporaryUserUUID.getId())
                .map(this::mapToTemporaryUser);
    }

    @Override
    public Optional<TemporaryUser> findByEmail(String email) {
        return temporaryUserEntityRepository.findFirstByEmail(email)
                .map(this::mapToTemporaryUser);
    }

    @Override
    public void deleteTemporaryUserIfNoRemotePendingAccessDescriptors(String temporaryUserEmail) {
        // The row survives while any RemotePendingAccessDescriptorDatabaseEntity still names this
        // email as its owning user, and the caller is not told which outcome happened.
        temporaryUserEntityRepository.deleteByEmailIfNoRemotePendingAccessDescriptors(temporaryUserEmail);
    }

    private TemporaryUser mapToTemporaryUser(TemporaryUserDatabaseEntity entity) {
        // A stored email that fails UserEmail validation aborts the read with
        // IllegalArgumentException, and the message masks the address through LogMaskingUtil.
        UserEmail userEmail =
                UserEmail.from(entity.getEmail())
                        .getOrElseThrow(e -> new IllegalArgumentException(
                                "Could not map '%s' to a UserEmail because of %s!"
                                        .formatted(
                                                LogMaskingUtil.anonymizeEmail(entity.getEmail()),
                                                e.toString()
                                        )
                        ));

        return TemporaryUser.from(
                UserId.from(entity.getTemporaryUserUUID()),
                userEmail,
                entity.getConnectionId() != null ? ConnectionId.from(entity.getConnectionId()) : null,
                entity.getPeerId() != null ? PeerId.from(entity.getPeerId()) : null,
                UniformPreciseTime.from(entity.getLastUpdated().longValue()),
                entity.getPublicKey(),
                entity.getPublicKeyHash()
        );
    }
}
