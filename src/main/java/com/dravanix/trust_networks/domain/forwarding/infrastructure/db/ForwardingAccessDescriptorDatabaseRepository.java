/*
 * Translates between the access descriptor domain model and its JPA entity. Writes unwrap each
 * value object into raw strings and UUIDs. Reads rebuild the value objects and fail hard if stored
 * data no longer validates. Deletion works on whole sets of accessible UUIDs.
 */
package com.dravanix.trust_networks.domain.forwarding.infrastructure.db;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.forwarding.model.AccessDescriptor;
import com.dravanix.trust_networks.domain.forwarding.model.AccessibleUuid;
import com.dravanix.trust_networks.domain.receive.model.AccessKey;
import com.dravanix.trust_networks.domain.receive.model.PublicKeyHash;
import com.dravanix.trust_networks.domain.user.model.UserEmail;

import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
@Log4j2
public class ForwardingAccessDescriptorDatabaseRepository {

    private final ForwardingAccessDescriptorEntityRepository forwardingAccessDescriptorEntityRepository;

    /**
     * Returns the descriptor re-read from the saved entity, so it passes the same validation as
     * any later read.
     */
    public AccessDescriptor write(AccessDescriptor accessDescriptor) {
        var entity = new ForwardingAccessDescriptorDatabaseEntity(accessDescriptor.accessibleUuid().getId(),
                accessDescriptor.email().getValue(),
                accessDescriptor.accessKey().getValue(),
                accessDescriptor.publicKeyHash().getValue());

        return map(forwardingAccessDescriptorEntityRepository.save(entity));
    }

    /**
     * Returns an empty list when no descriptor matches. A single invalid row makes the whole call
     * throw.
     */
    public List<AccessDescriptor> findByAccessibleUuid(UUID accessibleUuid) {
        return this.forwardingAccessDescriptorEntityRepository.findAllByAccessibleUuid(accessibleUuid).stream()
                .map(this::map)
                .toList();
    }

    /**
     * Each stored string is parsed back through its value object's factory, which returns a Result
     * that may have failed.
     */
    private AccessDescriptor map(ForwardingAccessDescriptorDatabaseEntity entity) {
        var accessKeyFromEntity = AccessKey.from(entity.getAccessKey());
        var publicKeyHashFromEntity = PublicKeyHash.from(entity.getPublicKeyHash());
        var emailFromEntity = UserEmail.from(entity.getEmail());

        // Any failed conversion means the stored data is corrupt. The log records which of the
        // three failed, without the values themselves, and then an IllegalStateException is thrown
        // rather than returning a partial descriptor.
        if (Result.hasFailed(accessKeyFromEntity) || Result.hasFailed(publicKeyHashFromEntity) || Result.hasFailed(emailFromEntity)) {
            log.error("Failed to convert stored values to value objects: accessKeyFailed={}, publicKeyHashFailed={}, userEmailFailed={}",
                    Result.hasFailed(accessKeyFromEntity),
                    Result.hasFailed(publicKeyHashFromEntity),
                    Result.hasFailed(emailFromEntity));
            throw new IllegalStateException("Invalid data stored in database");
        }

        // get() is only reached after all three Results have been checked, and AccessibleUuid.from
        // needs no check here.
        return new AccessDescriptor(AccessibleUuid.from(entity.getAccessibleUuid()),
                emailFromEntity.get(),
                accessKeyFromEntity.get(),
                publicKeyHashFromEntity.get());
    }

    /**
     * Removes every descriptor whose accessible UUID is in the list, across all emails.
     */
    public void deleteByAccessibleUuids(List<java.util.UUID> accessibleUuids) {
        forwardingAccessDescriptorEntityRepository.deleteByAccessibleUuidIn(accessibleUuids);
    }

}
