/*
 * Restores a dataroom from the given content path on behalf of a restore trigger. Unlike the other
 * use cases it returns nothing. A missing dataroom or a failed restore is only logged as an error,
 * and Datarooms.trigger is called only when the aggregate produced a DataroomRestored event.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Log4j2
@Service
public class RestoreDataroom {

    private final Datarooms datarooms;

    public void restore(DataroomId dataroomId, DataroomContentPath dataroomPath, RestoreTrigger restoreTrigger){
        Optional<Dataroom> dataroomOptional = datarooms.findBy(dataroomId);
        // Returning without throwing means the caller cannot see this outcome; only the error log
        // records it.
        if(dataroomOptional.isEmpty()){
            log.error("Dataroom with id {} not found", dataroomId);
            return;
        }
        Dataroom dataroom = dataroomOptional.get();
        Either<DataroomDomainError, DataroomRestored> restoreEither = dataroom.restore(dataroomPath, restoreTrigger);
        if(Result.hasFailed(restoreEither)){
            // getLeft can be called here because hasFailed has confirmed a Left; the logged value
            // is the reason's string key, not the enum constant.
            log.error("Dataroom with id {} could not be restored, because restore failed with reason: {}",
                    dataroomId,
                    restoreEither.getLeft().getReason().getErrorCode());
        }else {
            DataroomEvent dataroomEvent = Result.getSuccess(restoreEither);
            datarooms.trigger(dataroomEvent);
        }
    }
}
