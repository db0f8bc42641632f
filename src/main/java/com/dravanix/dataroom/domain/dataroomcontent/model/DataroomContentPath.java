/*
 * Holds a slash-separated path string that addresses dataroom content either by names (dataroom
 * name, folder names, item name) or by UUIDs (dataroom id, folder ids, item id). Only from(String)
 * validates its input, returning an Either that carries BLANK or INVALID errors. The other
 * factories and createChildPath build the string directly from already typed parts through
 * PathBuilder or joinPath. Every query re-splits the stored string on each call, and Lombok's
 * value semantics make equality plain string equality of path.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationError;

import io.vavr.control.Either;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

import static com.dravanix.domain.commons.model.DefaultArgumentNameCode.DATAROOM_CONTENT_PATH;
import static com.dravanix.domain.commons.model.Result.hasFailed;
import static com.dravanix.domain.commons.model.ValidationErrorCode.BLANK;
import static com.dravanix.domain.commons.model.ValidationErrorCode.INVALID;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentPath {

    public static final String PATH_SEPARATOR = "/";

    /**
     * Fallback path with the single segment "NA", which the resolver returns when a lookup finds
     * nothing; it is built through from(String), so get() needs that string to pass validation
     * when the class loads.
     */
    public static final DataroomContentPath NA = DataroomContentPath.from("NA")
                                                                    .get();

    @NonNull
    String path;

    public static DataroomContentPath from(FileSystemCompatibleName dataroomName, List<FileSystemCompatibleName> folderNames, FileSystemCompatibleName fileName) {
        return new DataroomContentPath(PathBuilder.startWith(dataroomName)
                                                  .append(folderNames)
                                                  .append(fileName)
                                                  .build());
    }

    public static DataroomContentPath from(FileSystemCompatibleName dataroomName, List<FileSystemCompatibleName> folderNames) {
        return new DataroomContentPath(PathBuilder.startWith(dataroomName)
                                                  .append(folderNames)
                                                  .build());
    }

    public static DataroomContentPath from(FileSystemCompatibleName dataroomName, FileSystemCompatibleName fileName) {
        return from(dataroomName, Collections.emptyList(), fileName);
    }

    /**
     * Unlike the name overloads, the UUID overloads go through joinPath and skip validation;
     * folder ids are placed between the dataroom id and the item id in list order.
     */
    public static DataroomContentPath from(DataroomId dataroomId, List<UUID> folderIds, FileId fileId) {
        return new DataroomContentPath(joinPath(dataroomId.getId(), folderIds, fileId.getId()));
    }

    public static DataroomContentPath from(DataroomId dataroomId, FileId fileId) {
        return from(dataroomId, Collections.emptyList(), fileId);
    }

    /**
     * The UUID string becomes a one-segment path, so isDataroom() is true for the result.
     */
    public static DataroomContentPath from(DataroomId dataroomId) {

        return DataroomContentPath.from(dataroomId.getId()
                                                  .toString()).get();
    }


    public static DataroomContentPath from(DataroomId dataroomId, List<UUID> folderIds, FolderId folderId) {
        return new DataroomContentPath(joinPath(dataroomId.getId(), folderIds, folderId.getId()));
    }

    public static DataroomContentPath from(DataroomId dataroomId, FolderId folderId) {
        return from(dataroomId, Collections.emptyList(), folderId);
    }

    /**
     * The only validating entry point: blank input yields BLANK, and each bad segment yields
     * INVALID, collected in a HashSet before being wrapped with the DATAROOM_CONTENT_PATH argument
     * code.
     */
    public static Either<ArgumentRelatedValidationErrors, DataroomContentPath> from(String path) {
        Collection<ValidationError> errors = validatePath(path);
        return errors.isEmpty()
            ? Result.success(new DataroomContentPath(path))
            : Result.fail(ArgumentRelatedValidationErrors.from(DATAROOM_CONTENT_PATH, errors));
    }

    /**
     * String.split without a limit drops trailing empty strings but keeps inner and leading ones:
     * "a//b/" gives [a, "", b].
     */
    public List<String> getSegments() {
        return Arrays.stream(this.path
                                 .split(PATH_SEPARATOR))
                     .toList();
    }

    /**
     * Returns the second-to-last segment, the element directly above the last one: for "d/f1/f2/x"
     * it is "f2"; a one-segment path has none.
     */
    private Optional<String> getParent() {
        List<String> segments = getSegments();
        int size = segments.size();
        if (size <= 1) {
            return Optional.empty();
        }
        return Optional.of(segments.get(size - 2));
    }

    public Optional<FolderId> getParentFolderId() {
        Optional<String> parent = getParent();
        // A folder id is returned only when every segment is a UUID and there are at least three
        // segments, because with exactly two the parent is the dataroom itself; for "D/F/I" the
        // result is F.
        if (!this.isUuid() || this.isParentDataroom() || parent.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(FolderId.from(UUID.fromString(parent.get())));
    }

    public boolean isNamePath() {
        return this.getSegments()
                   .stream()
                   .allMatch(DataroomContentPath::isValidName);
    }

    /**
     * Delegates to FileSystemCompatibleName.from, the same check that validatePath applies to each
     * segment.
     */
    private static boolean isValidName(String name) {
        return !FileSystemCompatibleName.from(name)
                    .isLeft();
    }

    public boolean isUUIdPath() {
        return this.getSegments()
                   .stream()
                   .allMatch(DataroomContentPath::isValidUuid);
    }

    public Optional<DataroomId> getDataroomId() {
        if (!this.isUuid()) {
            return Optional.empty();
        }
        return Optional.of(DataroomId.from(UUID.fromString(this.getDataroom())));
    }

    /**
     * Counts with the same split as getSegments, so trailing separators are ignored on both sides:
     * "a/b" and "x/y/" have the same size.
     */
    public boolean hasSameSizeAs(@NonNull DataroomContentPath originalNamePath) {
        return this.path
                   .split(PATH_SEPARATOR).length == originalNamePath.getPath()
                                                                    .split(PATH_SEPARATOR).length;
    }

    /**
     * Exactly two segments means a dataroom plus one item, so the item's parent is the dataroom.
     */
    public boolean isParentDataroom() {
        return this.getSegments()
                   .size() == 2;
    }

    public boolean isDataroom() {
        return this.getSegments()
                   .size() == 1;
    }

    /**
     * Returns the first segment; it falls back to the whole path only when split yields nothing,
     * as for a string made only of separators.
     */
    private String getDataroom() {
        return this.getSegments()
                   .stream()
                   .findFirst()
                   .orElse(this.path);
    }

    /**
     * reduce keeps the right-hand element each time, leaving the last segment; it throws when
     * split yields no segments.
     */
    public String getLastElement() {
        return this.getSegments()
                   .stream()
                   .reduce((first, second) -> second)
                   .orElseThrow(() -> new IllegalStateException("Path does not contain a valid last element: " + this.path));
    }

    private boolean isUuid() {
        return this.getSegments()
                   .stream()
                   .allMatch(DataroomContentPath::isValidUuid);
    }

    private static boolean isValidUuid(String segment) {
        try {
            UUID.fromString(segment);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static Collection<ValidationError> validatePath(String path) {
        Set<ValidationError> errors = new HashSet<>();
        // Blank input stops here with only BLANK, and no segment checks run.
        if (StringUtils.isBlank(path)) {
            errors.add(ValidationError.from(BLANK));
            return errors;
        } else {
            String[] segments = path.split(PATH_SEPARATOR, -1); // Keep all segments, including trailing ones
            for (String segment : segments) {
                // Every segment is checked even after one fails, so the loop never exits early.
                if (hasFailed(FileSystemCompatibleName.from(segment))) {
                    errors.add(ValidationError.from(INVALID));
                }
            }
        }
        return errors;
    }

    /**
     * Joins with a literal slash and the typed child's text; no validation runs here, unlike
     * from(String).
     */
    public DataroomContentPath createChildPath(FileSystemCompatibleName childrenPath) {
        return new DataroomContentPath(this.path + "/" + childrenPath.getName());
    }

    public DataroomContentPath createChildPath(UUID childrenUuid) {
        return new DataroomContentPath(this.path + "/" + childrenUuid.toString());
    }

    /**
     * Drops the last segment and rebuilds through from(String), so the parent is re-validated:
     * "a/b/c" gives "a/b", and a validation failure gives empty instead of an error.
     */
    public Optional<DataroomContentPath> getParentPath() {
        List<String> segments = this.getSegments();
        if (segments.size() <= 1) {
            return Optional.empty();
        }
        Either<ArgumentRelatedValidationErrors, DataroomContentPath> result =
            DataroomContentPath.from(String.join(PATH_SEPARATOR, segments.subList(0, segments.size() - 1)));
        if (hasFailed(result)) {
            return Optional.empty();
        }
        return Optional.of(result.get());
    }

    private static String joinPath(UUID rootId, List<UUID> folders, UUID itemId) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(rootId.toString());
        folders.stream()
               .map(UUID::toString)
               .forEach(ids::add);
        ids.add(itemId.toString());
        return String.join(PATH_SEPARATOR, ids);
    }

    public Either<ArgumentRelatedValidationErrors, DataroomContentPath> relativePath(String rootPath) {
        // Forcing a trailing separator makes the prefix match whole segments only: root "d/f"
        // matches "d/f/x" but not "d/fx/y". A path equal to the root lacks that separator and
        // therefore fails.
        String prefix = rootPath.endsWith(PATH_SEPARATOR) ? rootPath : rootPath + PATH_SEPARATOR;
        if (!this.path.startsWith(prefix)) {
            return Result.fail(ArgumentRelatedValidationErrors.from(DATAROOM_CONTENT_PATH, INVALID));
        }
        // After the prefix is cut, one further leading separator is stripped and the remainder is
        // validated; for this "d/f/x" and root "d" the result is "f/x".
        return DataroomContentPath.from(Strings.CS.removeStart(this.path.substring(prefix.length()), PATH_SEPARATOR));
    }

    /**
     * Accumulates a name path with the base first and each later part prefixed by PATH_SEPARATOR,
     * so no leading or trailing separator appears.
     */
    private static class PathBuilder {
        private final StringBuilder builder;

        private PathBuilder(String base) {
            this.builder = new StringBuilder(base);
        }

        public static PathBuilder startWith(FileSystemCompatibleName base) {
            return new PathBuilder(base.getName());
        }

        public PathBuilder append(List<FileSystemCompatibleName> parts) {
            // A null folder list is treated like an empty one, leaving only the base.
            if (parts != null) {
                parts.forEach(name -> builder.append(PATH_SEPARATOR)
                                             .append(name.getName()));
            }
            return this;
        }

        public PathBuilder append(FileSystemCompatibleName part) {
            builder.append(PATH_SEPARATOR)
                   .append(part.getName());
            return this;
        }

        public String build() {
            return builder.toString();
        }
    }
}
