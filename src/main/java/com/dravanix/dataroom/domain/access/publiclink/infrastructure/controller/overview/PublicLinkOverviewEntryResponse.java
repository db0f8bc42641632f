/*
 * One row of the admin public-link overview. It carries the ids as UUID strings, the dataroom and
 * target names, the target kind and trash state, the creator's display name and the creation time
 * in epoch milliseconds. Every field is marked required in the OpenAPI schema. The two nested
 * enums get their own schema names, so generated clients see PublicLinkTargetType and
 * PublicLinkTargetState.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.overview;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(
    name = "PublicLinkOverviewEntryResponse",
    description = "A public link in the tenant, as listed in the admin overview")
public record PublicLinkOverviewEntryResponse(
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, format = "uuid") String publicLinkId,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, format = "uuid") String dataroomId,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) String dataroomName,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) TargetType targetType,
    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "Name of the SecuRoom or folder the link points at")
    String targetName,
    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            description =
                "Whether the SecuRoom or folder the link points at is in the trash. A folder inside "
                    + "a trashed SecuRoom or folder is IN_TRASH too")
    TargetState targetState,
    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            description = "Display name of the link creator")
    String createdBy,
    @Schema(
            requiredMode = Schema.RequiredMode.REQUIRED,
            format = "int64",
            description = "Creation time in epoch milliseconds (UTC)")
    long createdAt) {

  /** Leaves out the names, which are user content. */
  @Override
  public String toString() {
    // Only ids, enums and the timestamp appear, so logging a row never writes dataroomName,
    // targetName or createdBy. This replaces the record's generated toString, so a new field shows
    // up here only if it is added by hand.
    return "PublicLinkOverviewEntryResponse(publicLinkId=" + publicLinkId + ", dataroomId=" + dataroomId
        + ", targetType=" + targetType + ", targetState=" + targetState + ", createdAt=" + createdAt + ")";
  }

  /** The addressable node a public link points at. */
  @Schema(name = "PublicLinkTargetType")
  public enum TargetType {
    DATAROOM,
    FOLDER
  }

  /** The lifecycle state of the link's own target. */
  @Schema(name = "PublicLinkTargetState")
  public enum TargetState {
    ACTIVE,
    IN_TRASH
  }
}
