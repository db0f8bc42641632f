/*
 * Exposes the trash bin over REST under the shared prefix, and every endpoint requires the ADMIN
 * or ROOT authority. Listing, restoring and permanent deletion delegate to TrashBinService, the
 * deletion status check to GetDeletionStatus, and emptying to EmptyTrashBinService. Any
 * TrashBinError from the service becomes a 403 whose body is the error's text. Permanent deletion
 * is also behind a release flag and answers 404 while that flag is off.
 */
package com.dravanix.dataroom.domain.trashbin.infrastructure;

import static com.dravanix.dataroom.domain.trashbin.infrastructure.TrashBinConfiguration.TRASH_BIN_API_V1_PATH_PREFIX;
import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.trashbin.application.EmptyTrashBinService;
import com.dravanix.dataroom.domain.trashbin.application.GetDeletionStatus;
import com.dravanix.dataroom.domain.trashbin.application.TrashBinService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(TRASH_BIN_API_V1_PATH_PREFIX)
@AllArgsConstructor
@Tag(name = "TrashBinEntries", description = "API for managing trash bin entries")
public class TrashBinEntryController {
    /**
     * These path pieces combine with the class prefix; for example, the deletion status check is
     * at prefix + /entries/{id}/deletion-finished.
     */
    public static final String ENTRIES_PREFIX = "/entries";
    public static final String DELETION_STATUS_SUFFIX = "/deletion-finished";
    public static final String RESTORE_PREFIX = "/restore";
    public static final String EMPTY_PREFIX = "/empty-trash-bin";
    private final TrashBinService trashBinService;
    private final EmptyTrashBinService emptyTrashBinService;
    private final GetDeletionStatus getDeletionStatus;
    private final ReleaseFlagResolver releaseFlagResolver;

    @Operation(summary = "List all trash bin entries (paginated)",
            description = "Retrieves a paginated list of all trash bin entries.")
    @ApiResponse(responseCode = "200", description = "Trash bin entries retrieved successfully")
    @GetMapping(
            path = ENTRIES_PREFIX,
            produces = {APPLICATION_JSON_VALUE}
    )
    @PreAuthorize("hasAnyAuthority('ROLE_ADMIN', 'ROLE_ROOT')")
    public ResponseEntity<List<TrashBinEntryResponse>> listTrashBinEntries() {
        // listAll keeps only entries still in the trash bin, so entries being restored do not
        // appear here.
        return ResponseEntity.ok(trashBinService.listAll().stream()
                .map(TrashBinEntryResponse::from)
                .toList());
    }

    @Operation(summary = "Check if the given trash bin entry can be restored",
            description = "Returns true value if the trash bin entry can be restored, meaning the deletion process is finished, false otherwise.")
    @ApiResponse(responseCode = "200", description = "Deletion status of the trash bin entry retrieved successfully")
    @GetMapping(
            path = ENTRIES_PREFIX + "/{id}" + DELETION_STATUS_SUFFIX,
            produces = {APPLICATION_JSON_VALUE}
    )
    @PreAuthorize("hasAnyAuthority('ROLE_ADMIN', 'ROLE_ROOT')")
    public ResponseEntity<Boolean> checkIfDeletionIsFinished(@PathVariable final UUID id) {
        // The path UUID is wrapped as a DeletionId without an existence check, and the boolean
        // from GetDeletionStatus is returned as is.
        final var deletionId = DeletionId.from(id);
        return ResponseEntity.ok(getDeletionStatus.isDeletionFinished(deletionId));
    }

    @Operation(summary = "Restore a trash bin entry",
            description = "This endpoint restores a trash bin entry by its ID. The entry is moved back to its original location.")
    @ApiResponse(responseCode = "200", description = "Trash bin was restored successfully")
    @PostMapping(
            path = RESTORE_PREFIX + "/{id}",
            produces = {APPLICATION_JSON_VALUE}
    )
    @PreAuthorize("hasAnyAuthority('ROLE_ADMIN', 'ROLE_ROOT')")
    public ResponseEntity<Object> restoreTrashBinItem(@PathVariable UUID id) {
        final var result = trashBinService.restoreEntry(DeletionId.from(id));
        // Every failure maps to 403, including NOT_FOUND when the id is unknown.
        if (result.isLeft()) {
            final var error = result.getLeft().getError();
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(error);
        }
        // The returned entry is already in the restoring state. The actual restore is driven by
        // the published event and is not complete when this response is sent.
        return ResponseEntity.ok(TrashBinEntryResponse.from(result.get()));
    }

    @Operation(summary = "Empty trash bin",
            description = "Starts emptying the trash bin asynchronously. The entries are deleted in the background, so they may still be listed after the response. A request while emptying is already running is covered by that run.")
    @ApiResponse(responseCode = "200", description = "Emptying the trash bin was started; the entries are not necessarily deleted yet")
    @PostMapping(
            path = EMPTY_PREFIX,
            produces = {APPLICATION_JSON_VALUE}
    )
    @PreAuthorize("hasAnyAuthority('ROLE_ADMIN', 'ROLE_ROOT')")
    public ResponseEntity<?> emptyTrashBin() {
        // The call returns before the entries are deleted, so a 200 only means the emptying was
        // started.
        emptyTrashBinService.emptyTrashBinInBackground();
        return ResponseEntity.ok().build();
    }

    @Operation(summary = "Permanently delete a trash bin entry",
            description = "Permanently deletes the trash bin entry with the given ID together with the deleted content. Entries that are being restored cannot be deleted.")
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Trash bin entry was deleted successfully", content = @Content),
            @ApiResponse(responseCode = "404", description = "The feature is not released", content = @Content)
    })
    @DeleteMapping(
            path = ENTRIES_PREFIX + "/{id}",
            produces = {APPLICATION_JSON_VALUE}
    )
    @PreAuthorize("hasAnyAuthority('ROLE_ADMIN', 'ROLE_ROOT')")
    public ResponseEntity<String> deleteTrashBinEntry(@PathVariable final UUID id) {
        // The flag is checked on every request. While it is off, the endpoint answers 404 as if it
        // did not exist.
        if (!releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.trashBinEntryDeletion.enabled")) {
            return ResponseEntity.notFound().build();
        }

        // Both NOT_FOUND and RESTORE_ALREADY_IN_PROGRESS come back as 403 with the error text as
        // the body.
        final var result = trashBinService.deleteEntryIfInTrashBin(DeletionId.from(id));
        if (result.isLeft()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body(result.getLeft().getError());
        }
        // On success the body is empty. Entries nested in a deleted folder are removed as well,
        // but they are not reported here.
        return ResponseEntity.ok().build();
    }
}
