/*
 * Exercises the upload side of Storage. Each test starts a multipart upload for a fresh file id
 * through the service, then uploads parts or aborts over HTTP with the permit token that the start
 * returned. The tests check four things: a part is accepted only with the right permit and part
 * number, abort drops the upload, expiry drops the upload, and a file id can be started only once.
 * Once an upload is dropped, later parts get 404.
 */
package com.dravanix.storage;

import com.dravanix.IntegrationTest;
import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.storage.common.OwningContext;
import com.dravanix.storage.file.StoredFileId;
import com.dravanix.storage.upload.InitiatedUpload;
import com.dravanix.storage.upload.UploadError;

import java.time.Duration;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.test.web.servlet.client.RestTestClient;

import static org.assertj.core.api.Assertions.assertThat;

class StorageTest extends IntegrationTest {

    @Autowired
    Storage storage;

    /**
     * A new random id per test instance. JUnit builds one instance per test method by default, so
     * uploads of different tests never share an id.
     */
    private StoredFileId fileId = StoredFileId.from(UUID.randomUUID());

    private InitiatedUpload initiate(long size, Duration validity) {
        // size is the declared total in bytes; the tests use 5, the length of "hello". Both get()
        // calls unwrap results, so a refused start fails the test at this point.
        return storage.initiateUpload(fileId, OwningContext.SECUROOMS, FileSize.from(size).get(), validity).get();
    }

    private RestTestClient.ResponseSpec put(String permit, int partNumber, String body) {
        // The part number travels as a query parameter, while the permit goes in its own header.
        return as(USER).put().uri(StorageApiPaths.uploadPartPath(fileId) + "?partNumber=" + partNumber)
            .header(StorageController.PERMIT_HEADER, permit).body(body.getBytes()).exchange();
    }

    @Test
    void partsAreStoredAndAbortDropsTheUpload() {
        String permit = initiate(5, Duration.ofDays(2)).permit().token();

        // sizeInByte echoes the stored part: 5 bytes for "hello".
        put(permit, 1, "hello").expectStatus().isOk().expectBody().jsonPath("$.sizeInByte").isEqualTo(5);
        as(USER).post().uri(StorageApiPaths.abortUploadPath(fileId)).header(StorageController.PERMIT_HEADER, permit)
            .exchange().expectStatus().isOk().expectBody().jsonPath("$.result").isEqualTo("ABORTED");

        // After the abort, the same permit and part no longer find an upload.
        put(permit, 1, "hello").expectStatus().isNotFound();
    }

    @Test
    void partsOutsideTheUploadOrWithoutItsPermitAreRefused() {
        String permit = initiate(5, Duration.ofDays(2)).permit().token();

        put("wrong", 1, "hello").expectStatus().isForbidden();
        // For this 5-byte upload, part 1 is accepted while part 2 is refused with a named error
        // code rather than a bare status.
        put(permit, 2, "hello").expectStatus().isBadRequest().expectBody().jsonPath("$.error").isEqualTo("PART_NUMBER_INVALID");
        // Completing without the permit header is refused with 403 before any upload state is
        // checked.
        as(USER).post().uri(StorageApiPaths.completeUploadPath(fileId)).exchange().expectStatus().isEqualTo(HttpStatus.FORBIDDEN);
        // The upload from the start of this test is still open, so a second start for the same
        // file id returns the left side of the result, an error.
        assertThat(storage.initiateUpload(fileId, OwningContext.SECUROOMS, FileSize.from(5).get(), Duration.ofDays(2)).getLeft())
            .isEqualTo(UploadError.UPLOAD_ALREADY_INITIATED);
    }

    @Test
    void expiredUploadsAreAbandoned() {
        // A validity of minus one second makes the upload already expired at creation, so the
        // sweep below has to remove it.
        String permit = initiate(5, Duration.ofSeconds(-1)).permit().token();

        // Only a positive count is checked, because other expired uploads in the same database may
        // be swept in the same call.
        assertThat(storage.abandonExpiredUploads()).isPositive();
        put(permit, 1, "hello").expectStatus().isNotFound();
    }
}
