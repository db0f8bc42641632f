/*
 * Splits a matching pair of UUID path and name path into typed PathSegment entries: one for the
 * dataroom, one per intermediate folder and one for the final item, each combining a UUID with a
 * FileSystemCompatibleName. The factory of runs validatePaths first, and the segment builders are
 * called only after it succeeds. Those builders rely on that check when they call UUID.fromString
 * and get() on parsed names. The original paths are kept so that parent queries can be answered by
 * DataroomContentPath itself.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.log4j.Log4j2;

import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode.PATH_INVALID;
import static com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode.PATH_LENGTH_MISMATCH;

/**
 * Value object that encapsulates the segments of a dataroom content path with both UUID and name information.
 * This class provides structured access to dataroom and folder information from paths, ensuring consistency
 * between UUID-based and name-based representations of the same resource path.
 *
 * <p>The class validates that UUID and name paths have the same size and structure, and provides clean
 * accessor methods to work with specific parts of the hierarchy.</p>
 */
@ToString
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Log4j2
public class DataroomContentPathSegments {
    
    /**
     * Both original paths are kept so that getParentFolderId and hasSameParentUuidAndNamePaths can
     * work on the full path strings.
     */
    private final DataroomContentPath originalUuidPath;
    private final DataroomContentPath originalNamePath;
    private final PathSegment dataroomSegment;
    
    /**
     * Ordered from the folder nearest the dataroom to the item's direct parent; empty when the
     * item sits directly in the dataroom.
     */
    @Getter
    private final List<PathSegment> parentFolderSegments;
    private final PathSegment itemSegment;

    /**
     * Creates a new DataroomContentPathSegments from the provided UUID and name paths.
     * Validates that both paths have the same structure and derives all segments consistently.
     *
     * @param originalUuidPath the original path with UUIDs
     * @param originalNamePath the original path with names
     * @return Either containing validation errors or the valid DataroomContentPathSegments
     */
    public static Either<DataroomContentError, DataroomContentPathSegments> of(
        @NonNull DataroomContentPath originalUuidPath,
        @NonNull DataroomContentPath originalNamePath) {
        
        // Validate that both paths have valid structure and same format
        var validationResult = validatePaths(originalUuidPath, originalNamePath);
        // Returning here matters: the builders below would throw on non-UUID segments or invalid
        // names.
        if (validationResult.isLeft()) {
            return Either.left(validationResult.getLeft());
        }
        
        List<String> uuidPathSegments = originalUuidPath.getSegments();
        List<String> namePathSegments = originalNamePath.getSegments();
        
        PathSegment dataroomSegment = createDataroomSegment(uuidPathSegments, namePathSegments);
        
        List<PathSegment> parentFolderSegments = createParentFolderSegments(uuidPathSegments, namePathSegments);
        
        // Built from the last elements, which for a validated pair are the UUID and the name at
        // the same highest index.
        PathSegment itemSegment = createItemSegment(originalUuidPath, originalNamePath);
        
        return Either.right(new DataroomContentPathSegments(
            originalUuidPath,
            originalNamePath,
            dataroomSegment,
            parentFolderSegments,
            itemSegment));
    }
    
    /**
     * Creates the dataroom segment from the first segment of both paths.
     */
    private static PathSegment createDataroomSegment(List<String> uuidPathSegments, List<String> namePathSegments) {
        // Validation guarantees that index 0 exists and parses, since both paths have at least two
        // segments and are all UUIDs or all valid names respectively.
        UUID dataroomUuid = UUID.fromString(uuidPathSegments.get(0));
        FileSystemCompatibleName dataroomName = FileSystemCompatibleName.from(namePathSegments.get(0))
                                .get();
        return PathSegment.of(dataroomUuid, dataroomName);
    }
    
    /**
     * Creates the item segment representing the final resource.
     */
    private static PathSegment createItemSegment(DataroomContentPath originalUuidPath, 
                                                 DataroomContentPath originalNamePath) {
        String itemUuidString = originalUuidPath.getLastElement();
        UUID itemUuid = UUID.fromString(itemUuidString);
        
        String itemNameString = originalNamePath.getLastElement();
        FileSystemCompatibleName itemName = FileSystemCompatibleName.from(itemNameString)
                            .get();
        
        return PathSegment.of(itemUuid, itemName);
    }
    
    /**
     * Creates parent folder segments from path segments.
     */
    private static List<PathSegment> createParentFolderSegments(List<String> uuidPathSegments, 
                                                                List<String> namePathSegments) {
        // Folders exist only with three or more segments; the size check in validatePaths makes
        // both lists the same length, so the two conditions agree.
        boolean hasParentFolder = uuidPathSegments.size() > 2 && namePathSegments.size() > 2;
        
        if (!hasParentFolder) {
            return List.of();
        }
        
        List<PathSegment> segments = new ArrayList<>();
        
        // Extract parent folders - start after dataroom (index 1) and stop before the item (all but last)
        for (int i = 1; i < uuidPathSegments.size() - 1; i++) {
            // For "D/F1/F2/I" the loop covers indexes 1 and 2, yielding F1 then F2; the dataroom
            // at index 0 and the item at index 3 are excluded.
            String uuidSegment = uuidPathSegments.get(i);
            String nameSegment = namePathSegments.get(i);
            
            UUID folderUuid = UUID.fromString(uuidSegment);
            FileSystemCompatibleName folderName = FileSystemCompatibleName.from(nameSegment)
                                  .get();
            
            segments.add(PathSegment.of(folderUuid, folderName));
        }
        
        return segments;
    }
    
    /**
     * Validates that both paths have valid structure and that they have the same number of segments.
     * @param originalUuidPath the original path with UUIDs
     * @param originalNamePath  the original path with names
     * @return Either containing validation errors or Void if valid
     */
    private static Either<DataroomContentError, Void> validatePaths(
        @NonNull DataroomContentPath originalUuidPath,
        @NonNull DataroomContentPath originalNamePath) {
        
        // Checks run in order and the first failure wins: a size mismatch gives
        // PATH_LENGTH_MISMATCH, and every later problem gives PATH_INVALID.
        if (!originalUuidPath.hasSameSizeAs(originalNamePath)) {
            log.error("Original paths have different lengths: uuidPathSize={}, namePathSize={}",
                      originalUuidPath.getSegments().size(), 
                      originalNamePath.getSegments().size());
            return Result.fail(DataroomContentDomainError.from(PATH_LENGTH_MISMATCH));
        }

        // A one-segment path has no item, so at least two segments are required; since the sizes
        // already match, the name path has them too.
        if (originalUuidPath.isDataroom()) {
            log.error("Original UUID path must be either folder or file path");
            return Result.fail(DataroomContentDomainError.from(PATH_INVALID));
        }

        if (!originalUuidPath.isUUIdPath()) {
            log.error("Original UUID path is invalid");
            return Result.fail(DataroomContentDomainError.from(PATH_INVALID));
        }
        
        if (!originalNamePath.isNamePath()) {
            log.error("Original name path is invalid");
            return Result.fail(DataroomContentDomainError.from(PATH_INVALID));
        }
        
        // Void has no instance, so null is the only possible success value.
        return Either.right(null);
    }

    public DataroomId getDataroomId() {
        return DataroomId.from(dataroomSegment.getSegmentId());
    }
    
    public Optional<FolderId> getParentFolderId(){
       // Delegates to the UUID path, which yields a folder id only when it has three or more
       // segments.
       return originalUuidPath.getParentFolderId();
    }

    /**
     * Returns the item's direct container, which is the last parent folder or, when there is none,
     * the dataroom id; for "D/F1/F2/I" this is F2, and for "D/I" it is D.
     */
    public UUID getDirectParentUUid(){
        if (parentFolderSegments.isEmpty()){
            return getDataroomId().getId();
        }else {
            return parentFolderSegments.get(parentFolderSegments.size()-1).getSegmentId();
        }
    }
    
    /**
     * Compares this path segments' parent with given parent UUID and name paths.
     * Checks both UUID and name paths against their respective parent paths.
     *
     * @param currentUuidParentPath the UUID path of the current parent
     * @param currentNameParentPath the name path of the current parent
     * @return true if this segment's parent matches both given paths, false otherwise
     */
    public boolean hasSameParentUuidAndNamePaths(@NonNull DataroomContentPath currentUuidParentPath, @NonNull DataroomContentPath currentNameParentPath) {
        // Parents are rebuilt through getParentPath, which re-validates them. The comparison uses
        // DataroomContentPath equality, which is exact string equality, so "d/f" and "d/f/"
        // differ.
        Optional<DataroomContentPath> uuidParentPathOpt = originalUuidPath.getParentPath();
        if (uuidParentPathOpt.isEmpty()) {
            log.error("Failed to get parent path from original UUID path");
            return false;
        }
        
        Optional<DataroomContentPath> nameParentPathOpt = originalNamePath.getParentPath();
        if (nameParentPathOpt.isEmpty()) {
            log.error("Failed to get parent path from original name path");
            return false;
        }
        
        DataroomContentPath uuidParentPath = uuidParentPathOpt.get();
        DataroomContentPath nameParentPath = nameParentPathOpt.get();
        
        // Return true if both UUID and name paths match
        return uuidParentPath.equals(currentUuidParentPath) && nameParentPath.equals(currentNameParentPath);
    }
    
    /**
     * Given how parentFolderSegments is built, this is true exactly when the item path has two
     * segments.
     */
    public boolean isParentDataroom() {
        return parentFolderSegments.isEmpty();
    }
}
