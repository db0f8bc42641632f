/*
 * Adapts the Spring Data entity repository to the domain-facing interface, turning each loaded row
 * into a RemotePendingAccessDescriptor through toModel. Reads and deletes pass straight through
 * using the same owning-email and original-UUID key. The write method does an insert-or-update on
 * that key.
 */
package com.dravanix.trust_networks.domain.e2ee_access.infrastructure.db;

import com.dravanix.trust_networks.domain.e2ee_access.model.RemotePendingAccessDescriptor;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class RemotePendingAccessDescriptorDatabaseRepository implements RemotePendingAccessDescriptorRepository {
    private final RemotePendingAccessDescriptorEntityRepository entityRepository;

    @Override
    public List<RemotePendingAccessDescriptor> findAllByReleasingUserUuid(UUID releasingUserUuid) {
        // Returns an empty list, not null, when no row passes the native query's filters.
        return entityRepository.findAllByReleasingUserUuid(releasingUserUuid).stream().map(this::toModel).toList();
    }

    @Override
    public Optional<RemotePendingAccessDescriptor> findByOriginalAccessibleUuidAndOwningUserEmail(UUID originalAccessibleUuid, String userEmail) {
        return entityRepository.findByOriginalAccessibleUuidAndOwningUserEmail(originalAccessibleUuid, userEmail).map(this::toModel);
    }

    @Override
    public void deleteByOriginalAccessibleUuidAndOwningUserEmail(UUID originalAccessibleUuid, String userEmail) {
        entityRepository.deleteByOriginalAccessibleUuidAndOwningUserEmail(originalAccessibleUuid, userEmail);
    }

    /**
     * Copies the five stored fields in constructor order. The database id is not carried into the
     * model, so a model cannot be matched back to its row by id.
     */
    private RemotePendingAccessDescriptor toModel(RemotePendingAccessDescriptorDatabaseEntity entity) {
        return new RemotePendingAccessDescriptor(
                entity.getOwningUserEmail(),
                entity.getAccessibleUuid(),
                entity.getOriginalAccessibleUuid(),
                entity.getPublicKeyHash(),
                entity.getReleasingUserUuid()
        );
    }

    /**
     * This method is not on the interface, so callers need this concrete class. It upserts on
     * originalAccessibleUuid plus owningUserEmail. For example, writing a new publicKeyHash for a
     * pair that already has a row updates that row instead of adding a second one.
     */
    public void write(String owningUserEmail, UUID accessibleUuid, UUID originalAccessibleUuid, String publicKeyHash, UUID releasingUserUuid) {
        RemotePendingAccessDescriptorDatabaseEntity entity = entityRepository.findByOriginalAccessibleUuidAndOwningUserEmail(originalAccessibleUuid, owningUserEmail).orElseGet(() ->
                new RemotePendingAccessDescriptorDatabaseEntity(
                        owningUserEmail,
                        accessibleUuid,
                        originalAccessibleUuid,
                        publicKeyHash,
                        releasingUserUuid
                )
        );
        // On a found row these overwrite the three mutable fields and leave the key fields as they
        // were. On a newly built entity they only repeat the constructor values.
        entity.setAccessibleUuid(accessibleUuid);
        entity.setPublicKeyHash(publicKeyHash);
        entity.setReleasingUserUuid(releasingUserUuid);
        // Inserts the entity if it was just built and updates it if it was loaded.
        entityRepository.save(entity);
    }
}
