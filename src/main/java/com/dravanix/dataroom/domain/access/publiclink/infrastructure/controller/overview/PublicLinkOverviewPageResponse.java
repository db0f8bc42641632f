/*
 * Paged response for the admin overview: the rows, the echoed page index and size, and two flags
 * that tell clients whether a previous page (page > 0) or a next page exists. No total count is
 * given.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.overview;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.List;

@Schema(
    name = "PublicLinkOverviewPageResponse",
    description = "One page of the public links in the tenant, newest first")
public record PublicLinkOverviewPageResponse(
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) List<PublicLinkOverviewEntryResponse> items,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED, description = "Zero-based page index")
    int page,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) int pageSize,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) boolean hasBefore,
    @Schema(requiredMode = Schema.RequiredMode.REQUIRED) boolean hasAfter) {}
