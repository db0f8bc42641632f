/*
 * Admin-only REST endpoint that lists one page of all public links in the tenant. A request passes
 * the release flag, then PublicLinkOverviewPage validates page and size, then the service returns
 * a Slice of overview items sorted newest first, and each item is mapped to a response row.
 * Because a Slice carries no total count, the response derives hasAfter from the Slice and
 * hasBefore only from page > 0. Rows carry the link id but not the token value.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.overview;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.access.publiclink.application.ListPublicLinksOverviewService;
import com.dravanix.dataroom.domain.access.publiclink.infrastructure.PublicLinkTokenConfiguration;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.application.ValidationErrorsException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Slice;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping(path = PublicLinkTokenConfiguration.PUBLIC_LINK_API_V1_PATH_PREFIX)
@Tag(
    name = "Public links overview",
    description = "Admin overview of all public links in the tenant")
public class ListPublicLinksOverviewController {

  /**
   * Appended to the shared public link prefix to form the endpoint path.
   */
  public static final String ENTRIES_PREFIX = "/entries";

  private final ReleaseFlagResolver releaseFlagResolver;
  private final ListPublicLinksOverviewService listPublicLinksOverviewService;

  @Operation(
      summary = "List all public links in the tenant (paginated)",
      description =
          "Returns one page of all public links in the tenant, sorted by creation time, "
              + "newest first. "
              + "Rows contain neither the link token nor the folder path: an administrator is not "
              + "necessarily a member of the SecuRoom the link opens.")
  @ApiResponses(
      value = {
        @ApiResponse(
            responseCode = "200",
            description = "One page of public links"),
        @ApiResponse(responseCode = "400", description = "page or size is out of range", content = @Content),
        @ApiResponse(responseCode = "403", description = "The caller is not an administrator", content = @Content),
        @ApiResponse(responseCode = "404", description = "The feature is not released", content = @Content)
      })
  @GetMapping(
      path = ENTRIES_PREFIX,
      produces = MediaType.APPLICATION_JSON_VALUE)
  @PreAuthorize("hasAnyAuthority('ROLE_ADMIN', 'ROLE_ROOT')")
  public ResponseEntity<PublicLinkOverviewPageResponse> listPublicLinks(
      @Parameter(
              description = "Zero-based page index",
              schema =
                  @Schema(type = "integer", format = "int32", minimum = "0", defaultValue = "0"))
          @RequestParam(name = "page", defaultValue = "0")
          int page,
      @Parameter(
              description = "Page size",
              schema =
                  @Schema(type = "integer", format = "int32", minimum = "1", maximum = "100", defaultValue = "20"))
          @RequestParam(name = "size", defaultValue = "20")
          int size) {
    // The flag is checked before page and size are validated, so a disabled feature gives 404 even
    // for out-of-range parameters.
    if (!releaseFlagResolver.isReleaseFlagEnabled(
        "dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
      return ResponseEntity.notFound().build();
    }

    // Validation lives in the record's constructor, so page=-1, size=0 or size=101 all throw
    // ValidationErrorsException, which is caught below and turned into a bodiless 400.
    final PublicLinkOverviewPage overviewPage;
    try {
      overviewPage = new PublicLinkOverviewPage(page, size);
    } catch (ValidationErrorsException e) {
      return ResponseEntity.badRequest().build();
    }

    // toPageable adds the newest-first sort, so page, size and order reach the service together.
    final Slice<ListPublicLinksOverviewService.PublicLinkOverviewItem> result =
        listPublicLinksOverviewService.list(overviewPage.toPageable());

    // Slice.map converts every item and getContent takes the rows out. page and pageSize echo the
    // validated values; page=2 with size=20 gives hasBefore=true, and hasAfter is true only when
    // the Slice reports a further page.
    return ResponseEntity.ok(
        new PublicLinkOverviewPageResponse(
            result.map(ListPublicLinksOverviewController::toResponse).getContent(),
            overviewPage.page(),
            overviewPage.size(),
            overviewPage.page() > 0,
            result.hasNext()));
  }

  /**
   * Builds one row: publicLinkId from the token's own id, and dataroomId from the target's
   * dataroom even when the target is a folder. targetType is DATAROOM only when the target is the
   * dataroom itself, targetState is IN_TRASH when the item flags the target as trashed, and
   * createdAt is the token's creation instant in epoch milliseconds.
   */
  private static PublicLinkOverviewEntryResponse toResponse(
      ListPublicLinksOverviewService.PublicLinkOverviewItem item) {
    final PublicLinkToken token = item.token();
    final ParentId target = token.target();
    return new PublicLinkOverviewEntryResponse(
        token.id().id().toString(),
        target.getInDataroomId().getId().toString(),
        item.dataroomName(),
        target.isDataroom()
            ? PublicLinkOverviewEntryResponse.TargetType.DATAROOM
            : PublicLinkOverviewEntryResponse.TargetType.FOLDER,
        item.targetName(),
        item.targetInTrash()
            ? PublicLinkOverviewEntryResponse.TargetState.IN_TRASH
            : PublicLinkOverviewEntryResponse.TargetState.ACTIVE,
        item.createdBy(),
        token.createdOn().toEpochMilli());
  }
}
