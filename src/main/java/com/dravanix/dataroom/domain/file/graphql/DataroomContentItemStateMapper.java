/*
 * Converts domain file and folder states into the single GraphQL state enum shared by files and
 * folders. File objects are classified by their concrete subtype, while FileState and FolderState
 * values are mapped constant by constant.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.file.model.DeletedFile;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.file.model.UploadedFile;
import com.dravanix.dataroom.domain.folder.model.FolderState;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentItemStateMapper {

    /**
     * The pattern switch has no null case, so a null file throws NullPointerException. Any File
     * subtype not listed falls to the default and is reported as ACCESSIBLE.
     */
    public static DataroomContentItemStateGraphQl mapFile(File file) {
        return switch (file) {
            case FileIntendedForSharing ignored -> DataroomContentItemStateGraphQl.INTENDED_FOR_SHARING;
            case UploadedFile ignored -> DataroomContentItemStateGraphQl.UPLOADED;
            case DeletedFile ignored -> DataroomContentItemStateGraphQl.DELETED;
            default -> DataroomContentItemStateGraphQl.ACCESSIBLE;
        };
    }

    public static DataroomContentItemStateGraphQl mapFileState(FileState fileState) {
        // Null is returned explicitly because a switch on a null enum would throw. With no
        // default, adding a FileState constant will not compile until it is mapped here.
        return fileState == null ? null : switch (fileState) {
            case INTENDED_FOR_SHARING -> DataroomContentItemStateGraphQl.INTENDED_FOR_SHARING;
            case UPLOADED -> DataroomContentItemStateGraphQl.UPLOADED;
            // Both SHARED and ACCESSIBLE collapse to ACCESSIBLE, so neither mapper ever returns
            // the SHARED GraphQL constant.
            case SHARED, ACCESSIBLE -> DataroomContentItemStateGraphQl.ACCESSIBLE;
            case DELETED -> DataroomContentItemStateGraphQl.DELETED;
        };
    }

    public static DataroomContentItemStateGraphQl mapFolderState(FolderState folderState) {
        // Folders have only two states; AVAILABLE is exposed with the same ACCESSIBLE value that
        // files use.
        return folderState == null ? null : switch (folderState) {
            case AVAILABLE -> DataroomContentItemStateGraphQl.ACCESSIBLE;
            case DELETED -> DataroomContentItemStateGraphQl.DELETED;
        };
    }
}
