/*
 * Batch loader that fetches the activity lists of several file version sets in one call. Each
 * batch takes its page from the first key's context and reads the logged-in user from the DGS
 * custom context. It then asynchronously asks ViewFileActivitiesIfAuthorized about each key and
 * turns the allowed results into GraphQL views keyed by the original UUID.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileactivity;

import com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination.PageInputGraphQlPage;
import com.dravanix.dataroom.domain.file.model.ViewFileActivitiesIfAuthorized;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;
import com.netflix.graphql.dgs.context.DgsContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.data.domain.Pageable;

@DgsDataLoader(name = FileActivitiesDataLoader.NAME)
@RequiredArgsConstructor
public class FileActivitiesDataLoader
    implements MappedBatchLoaderWithContext<UUID, List<FileActivityGraphQlView>> {
  public static final String NAME = "fileActivitiesDataLoader";
  private final ViewFileActivitiesIfAuthorized viewFileActivitiesIfAuthorized;

  Map<UUID, List<FileActivityGraphQlView>> getFileActivitiesGraphQlViewHashMap(
      Set<UUID> fileVersionSetIds, SecutransferUser currentlyLoggedInUser, Pageable pageable) {
    // Without a logged-in user no key is looked up; the empty map leaves every requested key
    // absent, and DataLoader resolves absent keys as null.
    if (currentlyLoggedInUser == null) {
      return new HashMap<>();
    }

    return fileVersionSetIds.stream()
        .map(
            uuid ->
                Map.entry(
                    uuid,
                    viewFileActivitiesIfAuthorized.viewFileActivityIfAuthorized(
                        FileVersionSetId.from(uuid),
                        currentlyLoggedInUser.getId(),
                        pageable)))
        .filter(entry -> entry.getValue().isRight())
        .collect(
            Collectors.toMap(
                entry -> entry.getKey(),
                entry -> entry
                    .getValue()
                    .get()
                    .stream()
                    .map(FileActivityGraphQlView::from)
                    .toList()
            ));
  }

  @Override
  public CompletionStage<Map<UUID, List<FileActivityGraphQlView>>> load(
      Set<UUID> keys,
      BatchLoaderEnvironment environment) {
    // Every key in the batch uses the page of the first key's context. A null context means an
    // unpaged query; otherwise fileVersion is passed to toPageable.
    PageInputGraphQlPage graphQlPage =
        (PageInputGraphQlPage) environment.getKeyContextsList().get(0);
    var pageable = graphQlPage != null
        ? graphQlPage.toPageable("fileVersion")
        : Pageable.unpaged();
    SecutransferUser currentlyLoggedInUser = DgsContext.getCustomContext(environment);

    // supplyAsync without an executor runs the lookup on the common fork-join pool, with the user
    // and pageable captured beforehand.
    return CompletableFuture.supplyAsync(
        () -> getFileActivitiesGraphQlViewHashMap(
            keys,
            currentlyLoggedInUser,
            pageable));
  }
}
