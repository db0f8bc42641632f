/*
 * Keeps each upload as one STORAGEUPLOAD row keyed by the file id, with owner, declared size, part
 * size, permit token, expiry and a completed flag, and keeps its parts as files under
 * uploads/<id>. initiateUpload must come first; uploadPart, complete and abort all pass through
 * openUpload, which accepts only an uncompleted row whose token matches. A claimed completion
 * leaves the joined file in files/<id> and marks the row completed, while abort and expiry delete
 * the row and the parts.
 */
package com.dravanix.storage;

import com.dravanix.domain.commons.model.FileSize;
import com.dravanix.storage.common.OwningContext;
import com.dravanix.storage.file.ClaimFile;
import com.dravanix.storage.file.StoredFileId;
import com.dravanix.storage.upload.InitiatedUpload;
import com.dravanix.storage.upload.UploadAbandoned;
import com.dravanix.storage.upload.UploadDatabaseEntity;
import com.dravanix.storage.upload.UploadEntityRepository;
import com.dravanix.storage.upload.UploadError;
import com.dravanix.storage.upload.UploadPermit;

import io.vavr.control.Either;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static com.dravanix.domain.commons.model.Result.fail;
import static com.dravanix.domain.commons.model.Result.success;

/**
 * The program's own file storage. An owner opens an upload for a file of known size; the uploader
 * sends numbered parts, which are kept on disk under the storage folder, and completes or aborts
 * the upload with its permit. Completing joins the parts and hands the file to the owner's
 * ClaimFile; aborting and expiry drop the parts and publish UploadAbandoned.
 */
@Log4j2
@Service
public class Storage {

    private final UploadEntityRepository uploads;
    /**
     * complete gives the file to the first entry whose owner() equals the upload's owner.
     */
    private final List<ClaimFile> claimFiles;
    private final ApplicationEventPublisher eventPublisher;
    private final Path folder;
    /**
     * Copied into each upload row when it is opened; uploadPart reads the row's value, so a
     * changed setting leaves open uploads as they were.
     */
    private final long partSizeInByte;

    public Storage(
            UploadEntityRepository uploads,
            List<ClaimFile> claimFiles,
            ApplicationEventPublisher eventPublisher,
            @Value("${dravanix.storage.folder}") Path folder,
            @Value("${dravanix.storage.partSizeInByte}") long partSizeInByte
    ) {
        this.uploads = uploads;
        this.claimFiles = claimFiles;
        this.eventPublisher = eventPublisher;
        this.folder = folder;
        this.partSizeInByte = partSizeInByte;
    }

    @Transactional
    public Either<UploadError, InitiatedUpload> initiateUpload(
            StoredFileId fileId, OwningContext owner, FileSize size, Duration validity) {
        // The row survives completion, so a file id can be uploaded only once; only abandoning
        // deletes the row and frees the id.
        if (uploads.existsById(fileId.id())) {
            return fail(UploadError.UPLOAD_ALREADY_INITIATED);
        }
        // A random UUID string; the caller must keep it, since every later call is checked against
        // it.
        UploadPermit permit = new UploadPermit(UUID.randomUUID().toString());
        uploads.save(new UploadDatabaseEntity(fileId.id(), owner, size.getSizeInByte(), partSizeInByte,
                permit.token(), Instant.now().plus(validity), false));
        return success(new InitiatedUpload(permit, partSizeInByte));
    }

    /** Stores part number partNumber (from 1); a part may hold at most the upload's part size. */
    public Either<UploadError, Long> uploadPart(StoredFileId fileId, String token, int partNumber, InputStream body) {
        return openUpload(fileId, token).flatMap(upload -> {
            // Ceiling of size over part size, at least 1: size 25 with part size 10 gives
            // (25+9)/10 = 3 parts, and size 0 gives 0, raised to 1 so that an empty file still
            // takes part 1.
            long parts = Math.max(1, (upload.getSizeInByte() + upload.getPartSizeInByte() - 1) / upload.getPartSizeInByte());
            if (partNumber < 1 || partNumber > parts) {
                return fail(UploadError.PART_NUMBER_INVALID);
            }
            // Reading one byte past the limit detects an oversized body without draining it: with
            // part size 10, a 10-byte body passes and an 11-byte body fails.
            byte[] bytes = read(body, upload.getPartSizeInByte() + 1);
            if (bytes.length > upload.getPartSizeInByte()) {
                return fail(UploadError.PART_TOO_LARGE);
            }
            // Six-digit zero padding makes name order match number order (part-000002 before
            // part-000010), which join relies on; sending the same number again overwrites that
            // part.
            write(partsFolder(fileId).resolve("part-%06d".formatted(partNumber)), bytes);
            return success((long) bytes.length);
        });
    }

    /** Joins the parts in their order and offers the file to its owner; a rejection keeps the upload open. */
    public synchronized Either<UploadError, ClaimFile.Result> complete(StoredFileId fileId, String token) {
        // synchronized on this Storage, so every complete in this process runs alone and two calls
        // for one file never write its target at once.
        Either<UploadError, UploadDatabaseEntity> openUpload = openUpload(fileId, token);
        if (openUpload.isLeft()) {
            return fail(openUpload.getLeft());
        }
        UploadDatabaseEntity upload = openUpload.get();
        // Enum identity comparison; when several ClaimFile beans share an owner, the first in the
        // list wins.
        Optional<ClaimFile> claimFile = claimFiles.stream().filter(c -> c.owner() == upload.getOwner()).findFirst();
        if (claimFile.isEmpty()) {
            return fail(UploadError.OWNER_UNKNOWN);
        }
        Path file = folder.resolve("files").resolve(fileId.id().toString());
        // claim receives the joined size on disk, not the declared size; when no part was uploaded
        // that size is 0.
        long size = join(partsFolder(fileId), file);
        ClaimFile.Result result = claimFile.get().claim(fileId, size);
        if (result instanceof ClaimFile.Result.Claimed) {
            // Marking the row completed makes openUpload refuse any further call; the joined file
            // stays for the owner while the parts are removed.
            upload.setCompleted(true);
            uploads.save(upload);
            deleteFolder(partsFolder(fileId));
        } else {
            log.info("upload [{}] of {} bytes was rejected: {}", fileId.id(), size, result);
            // Only the joined file is removed: the row and the parts stay, so the uploader can
            // resend parts and complete again before expiry.
            delete(file);
        }
        return success(result);
    }

    @Transactional
    public Either<UploadError, UploadAbandoned> abort(StoredFileId fileId, String token) {
        return openUpload(fileId, token).map(upload -> abandon(upload, UploadAbandoned.Reason.ABORTED));
    }

    /** Abandons every open upload whose validity has passed; returns how many. */
    @Transactional
    public int abandonExpiredUploads() {
        // Only uncompleted rows whose expiry lies strictly before now; completed rows are never
        // touched here.
        List<UploadDatabaseEntity> expired = uploads.findByCompletedFalseAndExpiresAtBefore(Instant.now());
        expired.forEach(upload -> abandon(upload, UploadAbandoned.Reason.EXPIRED));
        return expired.size();
    }

    /**
     * Runs inside the transactions of abort and abandonExpiredUploads: if deleting the parts
     * throws, the row deletion rolls back and no event is published.
     */
    private UploadAbandoned abandon(UploadDatabaseEntity upload, UploadAbandoned.Reason reason) {
        uploads.delete(upload);
        deleteFolder(partsFolder(StoredFileId.from(upload.getId())));
        UploadAbandoned abandoned = new UploadAbandoned(upload.getId(), upload.getOwner(), reason);
        eventPublisher.publishEvent(abandoned);
        return abandoned;
    }

    private Either<UploadError, UploadDatabaseEntity> openUpload(StoredFileId fileId, String token) {
        Optional<UploadDatabaseEntity> upload = uploads.findById(fileId.id()).filter(u -> !u.isCompleted());
        if (upload.isEmpty()) {
            return fail(UploadError.UPLOAD_DOES_NOT_EXIST);
        }
        // A missing header arrives as null; MessageDigest.isEqual compares every byte instead of
        // stopping at the first difference.
        if (token == null || !MessageDigest.isEqual(
                token.getBytes(StandardCharsets.UTF_8), upload.get().getPermitToken().getBytes(StandardCharsets.UTF_8))) {
            return fail(UploadError.PERMIT_INVALID);
        }
        return success(upload.get());
    }

    private Path partsFolder(StoredFileId fileId) {
        return folder.resolve("uploads").resolve(fileId.id().toString());
    }

    private static byte[] read(InputStream body, long max) {
        try {
            // readNBytes reads until max bytes or the end of the stream; the cap keeps the array
            // within Java's array size limit.
            return body.readNBytes((int) Math.min(Integer.MAX_VALUE - 8, max));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void write(Path path, byte[] bytes) {
        try {
            Files.createDirectories(path.getParent());
            Files.write(path, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static long join(Path partsFolder, Path target) {
        try {
            Files.createDirectories(target.getParent());
            // newOutputStream creates or truncates the target, so a retry after a rejection
            // rewrites it from the start.
            try (OutputStream out = Files.newOutputStream(target)) {
                for (Path part : list(partsFolder)) {
                    Files.copy(part, out);
                }
            }
            return Files.size(target);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Path> list(Path partsFolder) throws IOException {
        if (!Files.isDirectory(partsFolder)) {
            return List.of();
        }
        try (Stream<Path> parts = Files.list(partsFolder)) {
            return parts.sorted().toList();
        }
    }

    private static void deleteFolder(Path path) {
        try {
            // The folder holds only part files, so deleting each entry empties it before the
            // folder itself goes; a missing folder leaves nothing to do.
            list(path).forEach(Storage::delete);
            delete(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void delete(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
