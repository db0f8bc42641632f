/*
 * Anonymous REST endpoint that resolves a public link token to the name and direct children of its
 * target, or of a requested folder inside it. A request passes the release flag check, then
 * optional folderId parsing, then one of two service overloads. Every failure on that path (flag
 * off, unparsable folderId, failed service result) becomes the same empty 404, so a caller cannot
 * tell why a link did not resolve.
 */
package com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.access.publiclink.application.ListPublicParentContentService;
import com.dravanix.dataroom.domain.access.publiclink.application.PublicParentContent;
import com.dravanix.dataroom.domain.access.publiclink.infrastructure.PublicLinkTokenConfiguration;
import com.dravanix.dataroom.domain.access.publiclink.infrastructure.controller.response.PublicParentContentResponse;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokenValue;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;
import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Requires no authentication: the bearer of a public link is anonymous.
 */
@RestController
@RequiredArgsConstructor
@RequestMapping(path = PublicLinkTokenConfiguration.PUBLIC_LINK_API_V1_PATH_PREFIX)
@Tag(
    name = "Public link",
    description = "Resolving a SecuRooms public link")
public class ListPublicParentContentController {

  private final ReleaseFlagResolver releaseFlagResolver;
  private final ListPublicParentContentService listPublicParentContentService;

  @Operation(
      summary = "Resolves a public link token to its name and its direct content",
      description =
          "Returns the name of the SecuRoom or folder a public link points at, and the folders "
              + "and files directly inside it. "
              + "Pass folderId to descend into a subfolder instead; it must be the target itself "
              + "or one of its descendants. "
              + "Requires no authentication. "
              + "Every failure is reported identically and without a reason.")
  @ApiResponses(
      value = {
        @ApiResponse(
            responseCode = "200",
            description = "The name and direct children of the resolved parent"),
        @ApiResponse(
            responseCode = "404",
            description = "The link, or the requested folder, does not resolve",
            content = {})
      })
  @GetMapping(
      path = "/{token}",
      produces = MediaType.APPLICATION_JSON_VALUE)
  @PreAuthorize("permitAll")
  public ResponseEntity<PublicParentContentResponse> resolvePublicLink(
      @PathVariable String token,
      @RequestParam(name = "folderId", required = false) String folderId) {
    // Answers 404 rather than another status, so a disabled feature looks the same as an unknown
    // link.
    if (!releaseFlagResolver.isReleaseFlagEnabled(
        "dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
      return ResponseEntity.notFound().build();
    }

    final Optional<FolderId> requestedFolder = parseFolderId(folderId);
    // A folderId that is present but does not parse is rejected outright instead of falling back
    // to the link target; an absent folderId leaves the Optional empty and is allowed.
    if (folderId != null && requestedFolder.isEmpty()) {
      return ResponseEntity.notFound().build();
    }

    // Without folderId the service lists the target itself; with one, the folder's raw UUID is
    // passed next to the token. The failure side is a wildcard because the controller only tests
    // for it and never reads it.
    final Either<?, PublicParentContent> result =
        requestedFolder.isEmpty()
            ? listPublicParentContentService.list(PublicLinkTokenValue.from(token))
            : listPublicParentContentService.list(
                PublicLinkTokenValue.from(token), requestedFolder.get().getId());
    // Any service failure maps to a bodiless 404, matching the flag and parse failures above.
    if (Result.hasFailed(result)) {
      return ResponseEntity.notFound().build();
    }
    return ResponseEntity.ok(PublicParentContentResponse.from(Result.getSuccess(result)));
  }

  /**
   * Null means the parameter was absent. Otherwise FolderId.from's result is turned into a
   * java.util.Optional, which is empty when the string does not parse.
   */
  private Optional<FolderId> parseFolderId(String folderId) {
    if (folderId == null) {
      return Optional.empty();
    }
    return FolderId.from(folderId).toJavaOptional();
  }
}
