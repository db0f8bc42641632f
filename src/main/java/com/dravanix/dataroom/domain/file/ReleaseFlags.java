/*
 * Holds the property keys of the dataroom release flags as public string constants. The private
 * no-argument constructor means the class is never instantiated and serves only as a namespace.
 */
package com.dravanix.dataroom.domain.file;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/** just a place to hold the constant values for the release flags */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class ReleaseFlags {

  /**
   * Every key starts with dravanix.releaseFlags.dataroom. and ends with .enabled; only the feature
   * segment in the middle changes.
   */
  public static final String DRAVANIX_RELEASE_FLAGS_DATAROOM_TRASH_BIN_RETENTION_PERIOD_ENABLED =
      "dravanix.releaseFlags.dataroom.trashBinRetentionPeriod.enabled";
  public static final String DRAVANIX_RELEASE_FLAGS_DATAROOM_PUBLIC_LINK_SHARING_ENABLED =
      "dravanix.releaseFlags.dataroom.publicLinkSharing.enabled";
  public static final String DRAVANIX_RELEASE_FLAGS_DATAROOM_TRASH_BIN_ENTRY_DELETION_ENABLED =
      "dravanix.releaseFlags.dataroom.trashBinEntryDeletion.enabled";
  public static final String DRAVANIX_RELEASE_FLAGS_DATAROOM_UPLOAD_ENCRYPTED_VIA_STORAGE_ENABLED =
      "dravanix.releaseFlags.dataroom.uploadEncryptedViaStorage.enabled";
  public static final String DRAVANIX_RELEASE_FLAGS_DATAROOM_AUDIT_ENABLED =
      "dravanix.releaseFlags.dataroom.audit.enabled";
}
