/*
 * Handles the createDataroom mutation: it passes name and encrypted to CreateDataroomService,
 * turns a failed Result into a thrown exception through DataroomErrorHandler, and otherwise maps
 * the created dataroom to its GraphQL view.
 */
package com.dravanix.dataroom.domain.dataroom.graphql;

import static com.dravanix.dataroom.domain.dataroom.graphql.DataroomErrorHandler.throwException;
import static com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView.from;
import static com.dravanix.domain.commons.model.Result.getFailure;
import static com.dravanix.domain.commons.model.Result.hasFailed;

import com.dravanix.dataroom.domain.dataroom.application.CreateDataroomService;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import lombok.AllArgsConstructor;

@DgsComponent
@AllArgsConstructor
public class CreateDataroomGraphQlService {
  private final CreateDataroomService createDataroom;

  @DgsMutation(field = "createDataroom")
  public DataroomGraphQlView createDataroom(
      @InputArgument("name") String name,
      @InputArgument("encrypted") Boolean encrypted) {
    var result = createDataroom.createDataroom(name, encrypted);
    // throwException never returns normally, so result.get() runs only on success.
    if (hasFailed(result)) {
      throwException(getFailure(result));
    }
    return from(result.get());
  }
}
