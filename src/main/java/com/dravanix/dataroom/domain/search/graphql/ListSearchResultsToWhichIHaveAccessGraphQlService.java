/*
 * Resolves the listSearchResultsToWhichIHaveAccess GraphQL query. It takes the authenticated user
 * and turns the optional page argument into a Spring Pageable. It then hands the term, the user id
 * and the pageable to ListSearchResultsToWhichUserHasAccessService. A failed Either becomes a
 * thrown exception. A successful one is wrapped in a SearchResultGraphQlView with the requested
 * page number and a flag for whether earlier results exist.
 */
package com.dravanix.dataroom.domain.search.graphql;

import com.dravanix.dataroom.domain.commons.application.GraphQlSortDirection;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.search.application.ListSearchResultsToWhichUserHasAccessService;
import com.dravanix.dataroom.domain.search.infrastructure.SearchResultEntity;
import com.dravanix.dataroom.domain.search.model.SearchError;
import com.dravanix.dataroom.domain.search.model.SearchValidationError;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsQuery;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;

import static io.vavr.API.$;
import static io.vavr.API.Case;
import static io.vavr.API.Match;
import static io.vavr.Predicates.instanceOf;

@RequiredArgsConstructor
@DgsComponent
public class ListSearchResultsToWhichIHaveAccessGraphQlService {

    private final ListSearchResultsToWhichUserHasAccessService listSearchResultsToWhichUserHasAccessService;

    @DgsQuery(field = "listSearchResultsToWhichIHaveAccess")
    public SearchResultGraphQlView listSearchResultsToWhichIHaveAccess(DgsDataFetchingEnvironment dataFetchingEnvironment,
                                                                       @InputArgument(name = "searchTerm") @NonNull String searchTerm,
                                                                       @InputArgument(name = "page") Optional<SearchResultGraphQlPage> page) {

        SecutransferUser authenticatedUser = CurrentlyAuthenticatedGraphQlUser.from(dataFetchingEnvironment);
        // Without a page argument, every hit is requested in a single page: index 0, size
        // Integer.MAX_VALUE, sorted by name ascending.
        Pageable pageable = page.map(SearchResultGraphQlPage::toPageable).orElseGet(() -> SearchResultGraphQlPage.unbounded(SearchResultGraphQlSort.of(GraphQlSortDirection.ASC, SearchResultGraphQlSortProperty.NAME)));

        Either<SearchError, SearchResultEntity> result = listSearchResultsToWhichUserHasAccessService.listSearchResultsToWhichUserHasAccess(searchTerm, authenticatedUser.getId(), pageable);

        if (Result.hasFailed(result)) {
            // Maps the SearchError to the exception to throw, and only SearchValidationError has a
            // case. vavr's Match throws its own MatchError for a value that no case accepts.
            throw Match((SearchError) Result.getFailure(result))
                    .of(
                            Case($(instanceOf(SearchValidationError.class)), this::createValidationErrorsException)
                    );
        }
        // hasBefore comes from the offset. Page 2 with size 20 gives offset 40, so it is true,
        // while page 0 always gives offset 0, so it is false. hasAfter is taken from the entity
        // instead.
        return SearchResultGraphQlView.from((SearchResultEntity) Result.getSuccess(result), pageable.getPageNumber(), pageable.getOffset() > 0);
    }


    /**
     * Carries the reason's error code and the per-argument validation errors into the exception
     * raised to the GraphQL layer.
     */
    private ValidationErrorsException createValidationErrorsException(SearchValidationError error) {
        return ValidationErrorsException.from(error.getReason().getErrorCode(), error.getArgumentRelatedValidationErrors());
    }
}
