/*
 * Failure reasons for chunked file content operations, each carrying a dotted lowercase error code
 * exposed through the generated getter.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum ChunkedFileContentError
{
    COULD_NOT_REGISTER("could.not.register"),
    COULD_NOT_TRIGGER_CLEANUP("could.not.trigger.cleanup"),
    COULD_NOT_RETRIEVE_FILE_SIZE("could.not.retrieve.file.size"),
    COULD_NOT_DELETE("could.not.delete");


    final String errorCode;
}
