/*
 * Resolves a content id to either a file or a folder, trying the file store first and falling back
 * to folders, and returns a CONTENT_ID_DOES_NOT_EXIST failure when neither holds the id.
 */
package com.dravanix.dataroom.domain.dataroomcontent.application;

import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainError;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentDomainErrorCode;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Log4j2
public class LoadDataroomContent {
    private final Files files;

    private final Folders folders;

    /**
     * The same id is converted both ways, and a file match wins, so folders are queried only when
     * no file exists. The explicit type witness on map widens the right side to DataroomContent so
     * that orElseGet can supply the failure branch.
     */
    public Either<DataroomContentDomainError, DataroomContent> loadDataroomContent(final ContentId contentId){
        final Optional<File> file = files.findById(contentId.convertToFileId());
        if(file.isEmpty()){
            return folders.findBy(contentId.convertToFolderId()).<Either<DataroomContentDomainError, DataroomContent>>map(Either::right).orElseGet(()-> Result.fail(DataroomContentDomainError.from(DataroomContentDomainErrorCode.CONTENT_ID_DOES_NOT_EXIST)));
        }
        return Either.right(file.get());
    }
}
