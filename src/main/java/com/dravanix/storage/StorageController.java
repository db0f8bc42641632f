/*
 * Turns HTTP calls into Storage calls: it takes the file id from the path and the permit from the
 * Upload-Permit header, passes both on, and turns each Either into a JSON reply, with errors going
 * through answer and a rejected completion answered as 409.
 */
package com.dravanix.storage;

import com.dravanix.storage.file.ClaimFile;
import com.dravanix.storage.file.StoredFileId;
import com.dravanix.storage.upload.UploadError;

import io.vavr.control.Either;

import java.io.InputStream;
import java.util.Map;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/** The upload endpoints at the paths StorageApiPaths names; each call shows the upload's permit. */
@RestController
@RequestMapping(StorageApiPaths.UPLOADS + "{fileId}")
@RequiredArgsConstructor
public class StorageController {

    public static final String PERMIT_HEADER = "Upload-Permit";

    private final Storage storage;

    /**
     * The header is optional, so a missing permit reaches Storage as null and ends as 403
     * PERMIT_INVALID instead of Spring's own 400 for a missing header; the raw request body is
     * read as the part.
     */
    @PutMapping("/parts")
    public ResponseEntity<Map<String, Object>> uploadPart(
            @PathVariable UUID fileId,
            @RequestHeader(name = PERMIT_HEADER, required = false) String permit,
            @RequestParam int partNumber,
            InputStream body) {
        // On success the reply echoes the part number and the bytes stored, e.g. {"partNumber": 2,
        // "sizeInByte": 10}.
        return answer(storage.uploadPart(StoredFileId.from(fileId), permit, partNumber, body)
                .map(size -> Map.<String, Object>of("partNumber", partNumber, "sizeInByte", size)));
    }

    @PostMapping("/complete")
    public ResponseEntity<Map<String, Object>> complete(
            @PathVariable UUID fileId, @RequestHeader(name = PERMIT_HEADER, required = false) String permit) {
        Either<UploadError, ClaimFile.Result> result = storage.complete(StoredFileId.from(fileId), permit);
        // For Storage a rejection is a success, so it is caught here: the reply is 409 with the
        // owner's reason, and the upload stays open for another try.
        if (result.isRight() && result.get() instanceof ClaimFile.Result.Rejected(String reason)) {
            return ResponseEntity.status(HttpStatus.CONFLICT).body(Map.of("result", "REJECTED", "reason", reason));
        }
        return answer(result.map(claimed -> Map.<String, Object>of("result", "CLAIMED")));
    }

    @PostMapping("/abort")
    public ResponseEntity<Map<String, Object>> abort(
            @PathVariable UUID fileId, @RequestHeader(name = PERMIT_HEADER, required = false) String permit) {
        return answer(storage.abort(StoredFileId.from(fileId), permit)
                .map(abandoned -> Map.<String, Object>of("result", abandoned.reason().name())));
    }

    /**
     * UPLOAD_DOES_NOT_EXIST, which also covers completed uploads, gives 404 and PERMIT_INVALID
     * gives 403; any other error, such as PART_TOO_LARGE, gives 400 with a body like {"error":
     * "PART_TOO_LARGE"}.
     */
    private static ResponseEntity<Map<String, Object>> answer(Either<UploadError, Map<String, Object>> result) {
        if (result.isRight()) {
            return ResponseEntity.ok(result.get());
        }
        HttpStatus status = switch (result.getLeft()) {
            case UPLOAD_DOES_NOT_EXIST -> HttpStatus.NOT_FOUND;
            case PERMIT_INVALID -> HttpStatus.FORBIDDEN;
            default -> HttpStatus.BAD_REQUEST;
        };
        return ResponseEntity.status(status).body(Map.of("error", result.getLeft().name()));
    }
}
