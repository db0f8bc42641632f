/*
 * Serves the listContentFromDataroomOnWhichIHaveAccessV2 query, listing the items under a parent
 * that the authenticated user can access. The list can be filtered by type and name and comes one
 * page at a time, sorted by name. Input arguments are turned into a Pageable and optionals, and
 * the listing service returns either the items or an error code. An error code becomes a
 * ValidationErrorsException carrying the DATAROOM argument and the INVALID code.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.application.GraphQlSortDirection;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentErrorCode;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentValidationError;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.dataroomcontentview.application.ListContentFromDataroomOnWhichIHaveAccessService;
import com.dravanix.dataroom.domain.file.graphql.DataroomContentItemStateGraphQl;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

@Log4j2
@AllArgsConstructor
@DgsComponent
public class ListContentFromDataroomOnWhichIHaveAccessV2GraphQlService {

    private final ListContentFromDataroomOnWhichIHaveAccessService listContentInDataroom;
    /**
     * Set once the deprecated fileStates argument has been seen, so its warning is logged at most
     * once for this component instance, however many requests send it.
     */
    private final AtomicBoolean deprecatedFileStatesReported = new AtomicBoolean();

    @DgsQuery(field = "listContentFromDataroomOnWhichIHaveAccessV2")
    public DataroomContentGraphQlView listContentFromDataroomOnWhichIHaveAccess(
            DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
            @InputArgument(name = "page") Optional<DataroomContentGraphQlPage> page,
            @InputArgument(name = "parentId") @NonNull UUID parentId,
            @Deprecated(since = "4.43.0")
            @InputArgument(name = "fileStates")
            List<DataroomContentItemStateGraphQl> fileStates,
            @InputArgument(name = "type") DataroomContentType type,
            @InputArgument(name = "name") String name
    ) {

        SecutransferUser currentlyAuthenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        // compareAndSet lets only the first caller that flips the flag write the log, even when
        // requests race on different threads.
        if (fileStates != null && deprecatedFileStatesReported.compareAndSet(false, true)) {
            log.warn("Deprecated parameter fileStates in query listContentFromDataroomOnWhichIHaveAccessV2 was used. This log message is used to identify if we can safely remove it.");
        }

        Optional<String> optionalName = Optional.ofNullable(name);

        // With a page argument, its own toPageable builds the request with NAME as the sort
        // property. Without one, an unbounded page sorted by name ascending is used, so all
        // children come back.
        Pageable pageable = page.map(dataroomPage -> dataroomPage.toPageable(DataroomContentGraphQlSortProperty.NAME))
                .orElseGet(() -> DataroomContentGraphQlPage.unbounded(DataroomContentGraphQlSort.of(GraphQlSortDirection.ASC, DataroomContentGraphQlSortProperty.NAME)));

        // The parent and user ids are passed as strings, and absent type or name arguments become
        // empty optionals, meaning no filter.
        var dataroomContentEntityIterable = listContentInDataroom.listContentFromDataroomOnWhichIHaveAccess(pageable, parentId.toString(), currentlyAuthenticatedUser.getId(), Optional.ofNullable(type), optionalName);

        // getOrElseThrow unwraps the listing or throws the exception built from the error code.
        // The last argument is true whenever the requested page starts after the first item: page
        // 2 of size 20 has offset 40 and gives true, while page 0 gives false.
        return DataroomContentGraphQlView.from(parentId, dataroomContentEntityIterable.getOrElseThrow(
                (DataroomContentErrorCode errorCode) -> createValidationErrorsException(
                        DataroomContentValidationError.from(
                                errorCode,
                                DefaultArgumentNameCode.DATAROOM,
                                ValidationErrorCode.INVALID)
                )
        ), pageable.getPageNumber(), pageable.getOffset() > 0);
    }

    /**
     * Copies the reason's error code and the argument-related errors of the validation error into
     * the exception.
     */
    private ValidationErrorsException createValidationErrorsException(DataroomContentValidationError dataroomContentValidationError) {
        return ValidationErrorsException.from(
                dataroomContentValidationError.getReason().getErrorCode(),
                dataroomContentValidationError.getArgumentRelatedValidationErrors());
    }
}
