/*
 * Lists the search validation reasons, each carrying a dotted string key returned by the generated
 * getErrorCode(), so they can serve as dataroom content error codes.
 */
package com.dravanix.dataroom.domain.search.model;

import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentErrorCode;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.experimental.FieldDefaults;

@Getter
@FieldDefaults(makeFinal = true, level = AccessLevel.PACKAGE)
public enum SearchValidationErrorCode implements DataroomContentErrorCode {

    SEARCH_TERM_IS_TOO_LONG("search.term.is.too.long"),
    PAGE_SIZE_IS_NOT_POSITIVE("page.size.is.not.positive");

    /**
     * Set once per constant in the constructor and final through FieldDefaults.
     */
    final String errorCode;

    SearchValidationErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
