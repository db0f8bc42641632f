/*
 * Decides, for each access role in a batch, whether that role's user lacks keys. Pending roles and
 * roles without a user skip every lookup and come out false. The remaining roles are grouped by
 * dataroom. Roles in unencrypted datarooms are recorded as false. Roles in encrypted datarooms are
 * regrouped by parent, and each parent gets one batched service query, either the dataroom or the
 * folder query. All answers collect in one shared MissingKeyInformationForAccessRoles, which the
 * last step reads back to build a map that covers every input role.
 */
package com.dravanix.dataroom.domain.missingkeys.application;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.missingkeys.model.AccessRoleForKeyCheck;
import com.dravanix.dataroom.domain.missingkeys.model.MissingKeyInformationForAccessRoles;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class CheckIfKeysMissingForUserBatchProcessor {

  private final CheckIfKeysMissingForUserService checkIfKeysMissingForUserService;

  private final Datarooms datarooms;

  public CheckIfKeysMissingForUserBatchProcessor(
      CheckIfKeysMissingForUserService checkIfKeysMissingForUserService,
      Datarooms datarooms) {
    this.checkIfKeysMissingForUserService = checkIfKeysMissingForUserService;
    this.datarooms = datarooms;
  }

  /**
   * Determines if keys are missing for the given access roles. If access role is not for a user it returns false. If
   * the parent of a access role is an encrypted dataroom the user is checked for missing keys in that dataroom
   * normally, as an encrypted dataroom is required for a users keys be missing "normally".
   */
  public Map<AccessRoleForKeyCheck, Boolean> process(Set<AccessRoleForKeyCheck> accessRoles) {
    // Shared accumulator: the unencrypted branch and the per-parent fetches both write into it,
    // and combineResultWithPendingRoles reads from it, so it must be fully filled before that
    // final step.
    final var missingKeyInfoGroupedByParent = new MissingKeyInformationForAccessRoles();

    // Pending and user-less roles are dropped here because combineResultWithPendingRoles answers
    // them false without a lookup. Grouping by dataroomId means isEncrypted is asked once per
    // dataroom, not once per role.
    final Map<UUID, List<AccessRoleForKeyCheck>> collect = accessRoles
        .stream()
        .filter(accessRole -> !accessRole.pending() && accessRole.userId() != null)
        .collect(Collectors.toSet())
        .stream()
        .collect(Collectors.groupingBy(AccessRoleForKeyCheck::dataroomId));

    final Set<AccessRoleForKeyCheck> accessRolesForUsersInEncryptedDatarooms = new HashSet<>();

    collect
        .forEach((dataroomId, accessRolesForDataroom) -> {
          // An empty Optional from isEncrypted counts as unencrypted, so every role in that
          // dataroom is recorded as false.
          boolean dataroomIsEncrypted = datarooms.isEncrypted(DataroomId.from(dataroomId)).orElse(false);
          if (!dataroomIsEncrypted) {
            accessRolesForDataroom.forEach(accessRole -> missingKeyInfoGroupedByParent
                .putMissingKeyInfoForAccessRole(
                    accessRole,
                    false
                ));
          } else {
            // Roles from all encrypted datarooms are pooled here, so they can be regrouped by
            // their direct parent, which may be a folder.
            accessRolesForUsersInEncryptedDatarooms.addAll(accessRolesForDataroom);
          }
        });

    // When no role lies in an encrypted dataroom, no key-check service call is made at all.
    if (!accessRolesForUsersInEncryptedDatarooms.isEmpty()) {
      getMissingKeyInformationForUsersInEncryptedParent(accessRolesForUsersInEncryptedDatarooms, missingKeyInfoGroupedByParent);
    }

    // Iterates the original, unfiltered set, so pending and user-less roles still get an entry in
    // the result.
    return combineResultWithPendingRoles(accessRoles, missingKeyInfoGroupedByParent);
  }

  /**
   * Uses the given roles as relevant for the check and matches them to the service methods relevant for the parent of
   * the role. One group of the roles should all have the same parent as for subsequent user check the parent is
   * relevant. The service method to be used is determined based on the type of object they have as parent. Optimized
   * batching queries are used.
   */
  private void getMissingKeyInformationForUsersInEncryptedParent(
      Set<AccessRoleForKeyCheck> accessRoles,
      MissingKeyInformationForAccessRoles missingKeysResult
  ) {
    // Each parent group becomes one batched service call covering all users with a role under that
    // parent.
    Map<UUID, List<AccessRoleForKeyCheck>> collect = accessRoles
        .stream()
        .collect(Collectors.groupingBy(AccessRoleForKeyCheck::parentId));

    collect.forEach((parentId, accessRolesInParent) -> {
      // Only the first role is inspected; the whole group shares one parentId, so that role's
      // isForDataroom answer is used for the group.
      if (accessRolesInParent.getFirst().isForDataroom()) {
        handleDataroom(parentId, accessRolesInParent, missingKeysResult);
      } else {
        handleFolder(parentId, accessRolesInParent, missingKeysResult);
      }
    });
  }

  private void handleDataroom(UUID dataroomId, List<AccessRoleForKeyCheck> accessRolesInParent,
                              MissingKeyInformationForAccessRoles result) {
    // The service returns a map keyed by dataroom id. Because exactly one id is passed,
    // get(dataroomId) pulls out that dataroom's user-to-missing map.
    result.putMissingKeyInfoForParent(
        dataroomId,
        applyFetchStrategy(
            accessRolesInParent,
            userIds -> checkIfKeysMissingForUserService
                .checkForUsersAndDatarooms(Set.of(dataroomId), userIds).get(dataroomId)
        )
    );
  }

  private void handleFolder(UUID folderId, List<AccessRoleForKeyCheck> accessRolesInParent,
                            MissingKeyInformationForAccessRoles result) {
    result.putMissingKeyInfoForParent(folderId, applyFetchStrategy(accessRolesInParent, userIds -> checkIfKeysMissingForUserService.checkForUsersInFolder(folderId, userIds)));
  }

  private Map<UUID, Boolean> applyFetchStrategy(
      List<AccessRoleForKeyCheck> accessRoles,
      Function<Set<UUID>, Map<UUID, Boolean>> fetchStrategy
  ) {
    Set<UUID> userIds = extractUserIds(accessRoles);
    // An empty user set returns an empty map without calling the fetch strategy, so no query runs
    // with an empty id set.
    if (userIds.isEmpty()) {
      return Collections.emptyMap();
    }

    return fetchStrategy.apply(userIds);
  }

  private Set<UUID> extractUserIds(List<AccessRoleForKeyCheck> accessRoles) {
    return accessRoles
        .stream()
        .map(AccessRoleForKeyCheck::userId)
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());
  }

  private static Map<AccessRoleForKeyCheck, Boolean> combineResultWithPendingRoles(
      Set<AccessRoleForKeyCheck> accessRoles,
      MissingKeyInformationForAccessRoles missingKeyInformationForAccessRoles) {
    Map<AccessRoleForKeyCheck, Boolean> result = new HashMap<>();

    for (AccessRoleForKeyCheck accessRole : accessRoles) {
      if (accessRole.pending() || accessRole.userId() == null) {
        result.put(accessRole, false);
      } else {
        // The answer is looked up by the role's parent and user. For example, role R with parent P
        // and user U receives the boolean recorded for U under P, or the per-role false stored for
        // roles in unencrypted datarooms.
        boolean info = missingKeyInformationForAccessRoles.isUserMissingKeyForParent(accessRole.parentId(), accessRole.userId());
        result.put(accessRole, info);
      }
    }

    return result;
  }
}
