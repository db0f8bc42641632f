/*
 * Repository port for public link tokens. Tokens can be looked up by target parent, by secret
 * value, in bulk by id sets or datarooms, or page by page. A token is created from a full record,
 * and removal takes either the token id or the target.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;

public interface PublicLinkTokens {

    Optional<PublicLinkToken> findFor(ParentId target);

    Optional<PublicLinkToken> findFor(PublicLinkTokenValue value);

    Map<UUID, PublicLinkToken> findAllFor(Set<UUID> targetIdsWithoutDataroom);

    Map<UUID, PublicLinkToken> findAllInDataroom(DataroomId dataroomId);

    Map<UUID, PublicLinkToken> findAllInDatarooms(Set<DataroomId> availableDataroomIds);

    Slice<PublicLinkToken> findPage(Pageable pageable);

    PublicLinkToken create(PublicLinkToken token);

    void delete(PublicLinkTokenId tokenId);

    void deleteFor(ParentId target);
}
