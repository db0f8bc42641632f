/*
 * Handles the GraphQL mutation that assigns a classification to one dataroom content item for the
 * current user. The resolver checks that a classification ID was supplied and passes the content
 * ID, classification ID and user to ClassifyDataroomContent. It turns a failed result into a
 * DomainErrorException. On success it returns the stored classification as a
 * ClassificationGraphQlView.
 */
package com.dravanix.dataroom.domain.dataroomcontent.graphql;

import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontent.application.ClassifyDataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.application.dto.DataroomContentClassification;
import com.dravanix.dataroom.domain.dataroomcontent.graphql.input.ClassificationInput;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentError;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.application.ValidationErrorsException;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@DgsComponent
@AllArgsConstructor
public class ClassifyContentGraphQLService {
  private final ClassifyDataroomContent classifyDataroomContent;

  /**
   * This runs in one transaction, so an unchecked exception thrown here, including the validation
   * and domain exceptions below, rolls back any classification change made by the service.
   */
  @Transactional
  @DgsMutation
  public ClassificationGraphQlView classifyDataroomContentItem(
      DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
      @InputArgument UUID contentId,
      @InputArgument ClassificationInput classification
  ) {
    SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
    ClassificationId classificationId = classification.getId();
    // A missing ID is rejected before the service is called and is reported as a BLANK error on
    // the "classification" argument.
    if (classificationId == null) {
      throw ValidationErrorsException.from(
          "Could not classify dataroom content item!",
          ArgumentRelatedValidationErrors.from(() -> "classification", ValidationErrorCode.BLANK)
      );
    }

    Either<DataroomContentError, DataroomContentClassification> result =
        classifyDataroomContent.classify(
          ContentId.from(contentId),
          classificationId,
          user
        );

    // Any failure becomes a domain error that carries only the failure's reason; classification
    // failures are never turned into validation errors here.
    if (Result.hasFailed(result)) {
      throw DomainErrorException.from(Result.getFailure(result).getReason());
    }

    // The view is built from the classification ID the service returned, not the one sent in; if
    // that ID's value is 0, the mutation returns null.
    return ClassificationGraphQlView.from(
        result.get().classificationId().getValue()
    );
  }
}
