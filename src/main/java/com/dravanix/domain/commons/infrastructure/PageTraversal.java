/*
 * Runs a page-wise operation over a data set until it is done or fails. The operation returns the
 * items it handled on success, or an error, which stops the traversal and is returned.
 */
package com.dravanix.domain.commons.infrastructure;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

@SuppressWarnings("rawtypes")
public class PageTraversal {

    /**
     * Requests page zero again and again, for operations that remove what they handled from the
     * next query (deletes, moves), until a page comes back empty or an error occurs.
     */
    public <E> Optional<E> performOperationOnPageZeroUntilEmptyOrError(
            int pageSize, Sort sort, Function<Pageable, Either<E, ? extends Collection>> operation) {
        Pageable pageZero = PageRequest.of(0, pageSize, sort);
        while (true) {
            Either<E, ? extends Collection> result = operation.apply(pageZero);
            if (result.isLeft()) {
                return Optional.of(result.getLeft());
            }
            if (result.get().isEmpty()) {
                return Optional.empty();
            }
        }
    }

    /**
     * Requests each page once, from page zero until all totalCount items are covered, and stops at
     * the first error.
     */
    public <E> Optional<E> performOperationOnPagesOrError(
            long totalCount, int pageSize, Sort sort, Function<Pageable, Either<E, ? extends Collection>> operation) {
        long pageCount = (totalCount + pageSize - 1) / pageSize;
        for (int page = 0; page < pageCount; page++) {
            Either<E, ? extends Collection> result = operation.apply(PageRequest.of(page, pageSize, sort));
            if (result.isLeft()) {
                return Optional.of(result.getLeft());
            }
        }
        return Optional.empty();
    }
}
