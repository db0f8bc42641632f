/*
 * Maps each pending access descriptor that the injected lookup returns for one originator into a
 * release reference, keeping the lookup's order. The service holds no state of its own, so each
 * call reflects whatever the lookup returns at that moment.
 */
package com.dravanix.trust_networks.domain.e2ee_access.application;

import com.dravanix.secumails.domain.delivery.infrastructure.HasReleasableAccessDescriptors;
import com.dravanix.trust_networks.domain.forwarding.model.dto.PendingReleaseRef;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Lists the access descriptors pending release under a given originator email as
 * {@link PendingReleaseRef} references.
 */
@Service
@RequiredArgsConstructor
public class ListPendingReleaseRefsService {

  /**
   * Set through the constructor that Lombok generates; it is the only source of descriptors.
   */
  private final HasReleasableAccessDescriptors hasReleasableAccessDescriptors;

  /**
   * Returns one reference per pending access descriptor of the given originator email.
   *
   * <p>Each reference carries the descriptor's accessible UUID; the recipient email is left empty.
   *
   * @param originatorEmail email address of the originator to scan
   * @return list of pending-release references, one per access descriptor
   */
  public List<PendingReleaseRef> listReleasableByOriginator(String originatorEmail) {
    // The result from Stream.toList is unmodifiable, and no descriptors gives an empty list. A
    // descriptor with a null accessible UUID makes the record constructor throw
    // NullPointerException, so no partial list is returned.
    return hasReleasableAccessDescriptors.getPendingAccessDescriptorsForOriginator(originatorEmail)
            .stream()
            .map(descriptor -> new PendingReleaseRef(descriptor.getAccessibleUuid(), null))
            .toList();
  }
}
