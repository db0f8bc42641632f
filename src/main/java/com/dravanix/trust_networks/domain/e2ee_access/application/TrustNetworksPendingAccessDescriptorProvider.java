/*
 * Supplies pending access descriptors for a logged-in user from the remote pending rows listed
 * with that user's UUID as sender. Both public lookups share one UUID parsing step that yields an
 * empty list when the UUID is missing or malformed, and then convert each row to an
 * AccessDescriptorDTO. The plain variant needs the temporary user stored for the owning email and
 * drops rows without one, while the e-mail variant keeps every row and leaves the user id null.
 */
package com.dravanix.trust_networks.domain.e2ee_access.application;

import static com.dravanix.util.LogMaskingUtil.anonymizeEmail;

import com.dravanix.dto.AccessDescriptorDTO;
import com.dravanix.model.IAccessDescriptor;
import com.dravanix.model.IUser;
import com.dravanix.trust_networks.domain.e2ee_access.model.RemotePendingAccessDescriptor;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserReader;
import com.dravanix.user.domain.user.infrastructure.IPendingAccessDescriptorProvider;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor
@Log4j2
public class TrustNetworksPendingAccessDescriptorProvider implements IPendingAccessDescriptorProvider {

    private final ListPendingReleasableAccessDescriptors listPendingReleasableAccessDescriptors;
    private final TemporaryUserReader temporaryUserReader;

    @Override
    public int order() {
        return 1;
    }

    @Override
    public List<IAccessDescriptor> findPendingForUser(IUser loggedInUser) {
        // Rows whose temporary user is missing map to an empty Optional and vanish in flatMap, so
        // the result can be shorter than the listed rows.
        return getPendingReleasableAccessDescriptorsForSender(loggedInUser).stream()
                .map(this::toLocalAccessDescriptor)
                .flatMap(Optional::stream)
                .toList();
    }

    @Override
    public List<IAccessDescriptor> findPendingWithEMailForUser(IUser loggedInUser) {
        // Every row converts, so the result is exactly as long as the listed rows.
        return getPendingReleasableAccessDescriptorsForSender(loggedInUser).stream()
                .map(this::toLocalAccessDescriptorWithEMail)
                .flatMap(Optional::stream)
                .toList();
    }

    private List<RemotePendingAccessDescriptor> getPendingReleasableAccessDescriptorsForSender(IUser loggedInUser) {
        String userUuid = loggedInUser.getUuid();
        // Both failure paths log the email masked and return an empty list instead of throwing, so
        // a user with a bad UUID simply has no pending descriptors.
        if (userUuid == null) {
            log.warn("User UUID is null for user [{}].", anonymizeEmail(loggedInUser.getEmail()));
            return List.of();
        }

        UUID parsedUuid;
        try {
            parsedUuid = UUID.fromString(userUuid);
        } catch (IllegalArgumentException e) {
            log.warn("Invalid UUID format for user [{}]: {}", anonymizeEmail(loggedInUser.getEmail()), userUuid);
            return List.of();
        }

        return listPendingReleasableAccessDescriptors.listPendingReleasableAccessDescriptorsForSender(parsedUuid);
    }

    private Optional<IAccessDescriptor> toLocalAccessDescriptor(RemotePendingAccessDescriptor remotePendingAccessDescriptor) {
        // The id in the result is taken from the temporary user stored for the owning email; when
        // there is none, the row is skipped after a warning.
        var temporaryUser = temporaryUserReader.findByEmail(remotePendingAccessDescriptor.owningUserEmail());
        if (temporaryUser.isEmpty()) {
            log.warn("No temporary user found for email [{}] in pending access descriptor with UUID {}",
                    anonymizeEmail(remotePendingAccessDescriptor.owningUserEmail()), remotePendingAccessDescriptor.originalAccessibleUuid());
            return Optional.empty();
        }
        String temporaryUserId = temporaryUser.get().getUserId().getId().toString();
        // Arguments, in order: the temporary user id, the owner email, an unset third value, the
        // public key hash and the original accessible UUID as a string.
        return Optional.of(new AccessDescriptorDTO(
                temporaryUserId,
                remotePendingAccessDescriptor.owningUserEmail(),
                null,
                remotePendingAccessDescriptor.publicKeyHash(),
                remotePendingAccessDescriptor.originalAccessibleUuid().toString()
        ));
    }

    private Optional<IAccessDescriptor> toLocalAccessDescriptorWithEMail(RemotePendingAccessDescriptor remotePendingAccessDescriptor) {
        // Same shape as toLocalAccessDescriptor but with a null first value, so it needs no
        // temporary user lookup and never returns empty.
        return Optional.of(new AccessDescriptorDTO(
                null,
                remotePendingAccessDescriptor.owningUserEmail(),
                null,
                remotePendingAccessDescriptor.publicKeyHash(),
                remotePendingAccessDescriptor.originalAccessibleUuid().toString()
        ));
    }

}
