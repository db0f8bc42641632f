/*
 * Converts a stored classification mutation into the result returned to callers, taking the
 * content id from the request and the old and new values from the mutation.
 */
package com.dravanix.dataroom.domain.classification.application;

import com.dravanix.dataroom.domain.classification.model.ContentClassificationMutationResult;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
class ContentClassificationOperationMapper {

    public static ContentClassificationOperationResult map(ContentClassificationOperationRequest contentClassificationOperationRequest, ContentClassificationMutationResult contentClassificationMutationResult) {
        // Each case reads only the Optionals its operation implies and assumes they are present,
        // since get would throw on an empty one.
        return switch (contentClassificationMutationResult.getMutationOperation()) {
            // A first-time set has no previous value, so null is passed, and the result's getter
            // reports it as an empty Optional.
            case SET -> ContentClassificationOperationResult.from(
                    contentClassificationOperationRequest.contentId(),
                    null,
                    contentClassificationMutationResult.getNewValue().get().getValue(),
                    ContentClassificationOperation.SET);
            case CHANGED -> ContentClassificationOperationResult.from(
                    contentClassificationOperationRequest.contentId(),
                    contentClassificationMutationResult.getPreviousValue().get().getValue(),
                    contentClassificationMutationResult.getNewValue().get().getValue(),
                    ContentClassificationOperation.CHANGED);
            // A removal keeps the previous value and passes null as the new one; for example,
            // removing value 3 yields previous 3 and an empty new value.
            case REMOVED -> ContentClassificationOperationResult.from(
                    contentClassificationOperationRequest.contentId(),
                    contentClassificationMutationResult.getPreviousValue().get().getValue(),
                    null,
                    ContentClassificationOperation.REMOVED);
        };
    }
}
