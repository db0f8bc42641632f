/*
 * Resolves two fields of the AssignedAccessRole GraphQL type. isUserFileEncryptedKeyMissing turns
 * the source role into an AccessRoleForKeyCheck and queues it on the batch loader, so all roles in
 * a response share one processor call. missingUserFileEncryptedKeys returns one page of a Relay
 * connection of missing user file keys: it reads first and after, then on the injected executor
 * validates the page size and parent, queries FindMissingKeysForUserService, and wraps each key in
 * an edge whose cursor is its file id.
 */
package com.dravanix.dataroom.domain.missingkeys.graphql;

import com.dravanix.dataroom.domain.access.graphql.sharedviews.AssignedAccessRoleGraphQlView;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.missingkeys.application.FindMissingKeysForUserService;
import com.dravanix.dataroom.domain.missingkeys.model.AccessRoleForKeyCheck;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.files.graphql.UserFileEncryptedKeyGraphQlView;
import com.dravanix.e2ee.domain.files.model.UserFileEncryptedKey;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import graphql.relay.Connection;
import graphql.relay.ConnectionCursor;
import graphql.relay.DefaultConnection;
import graphql.relay.DefaultConnectionCursor;
import graphql.relay.DefaultEdge;
import graphql.relay.DefaultPageInfo;
import graphql.relay.Edge;
import graphql.relay.PageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.extern.log4j.Log4j2;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsComponent
@Log4j2
public class MissingKeysForUserDataFetcher {
    private final FindMissingKeysForUserService findMissingKeysForUserService;
    private final ValidatedParentResolver parentResolver;
    private final AsyncTaskExecutor executor;

    public MissingKeysForUserDataFetcher(
            FindMissingKeysForUserService findMissingKeysForUserService,
            ValidatedParentResolver parentResolver,
            @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor
    ) {
        this.findMissingKeysForUserService = findMissingKeysForUserService;
        this.parentResolver = parentResolver;
        this.executor = executor;
    }

    @DgsData(parentType = "AssignedAccessRole", field = "isUserFileEncryptedKeyMissing")
    public CompletableFuture<Boolean> isKeyMissing(DgsDataFetchingEnvironment fetchingEnvironment) {
        AssignedAccessRoleGraphQlView assignedAccessRole = fetchingEnvironment.getSource();
        // The returned future completes only when the data loader dispatches its batch, not when
        // this method returns.
        return fetchingEnvironment.<AccessRoleForKeyCheck, Boolean>getDataLoader(CheckIfKeysMissingForUserBatchLoader.NAME).load(toKeyCheck(assignedAccessRole));
    }

    private static AccessRoleForKeyCheck toKeyCheck(AssignedAccessRoleGraphQlView assignedAccessRole) {
        // The dataroom id must be present, since UUID.fromString rejects null; the folder and user
        // ids stay null when absent, and the pending flag is copied unchanged.
        return new AccessRoleForKeyCheck(
                UUID.fromString(assignedAccessRole.getForDataroom()),
                assignedAccessRole.getForFolder() != null ? UUID.fromString(assignedAccessRole.getForFolder()) : null,
                assignedAccessRole.getAuthorisedUserId() != null ? UUID.fromString(assignedAccessRole.getAuthorisedUserId()) : null,
                assignedAccessRole.isPending()
        );
    }

    @DgsData(parentType = "AssignedAccessRole", field = "missingUserFileEncryptedKeys")
    public CompletableFuture<Connection<UserFileEncryptedKeyGraphQlView>> missingKeysForAssignedAccessRole(
            DgsDataFetchingEnvironment fetchingEnvironment
    ) {
        var userRootDataroomAccessRole = fetchingEnvironment.<AssignedAccessRoleGraphQlView>getSource();
        // May be null when the argument is omitted; it is checked inside process, so a bad value
        // fails the returned future instead of throwing here.
        Integer first = fetchingEnvironment.getArgument("first");
        String afterFileId = fetchingEnvironment.getArgument("after");

        // Read from the environment here, on the calling thread, and passed into the task as a
        // plain value.
        SecutransferUser currentlyAuthenticated = CurrentlyAuthenticatedGraphQlUser.from(fetchingEnvironment);
        UUID forDataroomUuid = UUID.fromString(userRootDataroomAccessRole.getForDataroom());

        // in case we have an assigned access role to a dataroom, for folder is null
        UUID parentUuid = userRootDataroomAccessRole.isForDataroom()
                ? forDataroomUuid
                : UUID.fromString(userRootDataroomAccessRole.getForFolder());

        // All remaining work, including validation, runs on the executor, so every exception
        // thrown in process surfaces as an exceptionally completed future.
        return CompletableFuture.supplyAsync(
                () -> process(
                        userRootDataroomAccessRole.getAuthorisedUserId(), parentUuid, userRootDataroomAccessRole.isPending(),
                        first, afterFileId,
                        currentlyAuthenticated
                ), executor
        );
    }

    private Connection<UserFileEncryptedKeyGraphQlView> process(
            String authorisedUserId, UUID parentUuid, boolean isRootForPending, Integer resultCount,
            String afterFileId,
            SecutransferUser currentlyAuthenticated
    ) {
        // Accepts 1 to 100 inclusive: first=100 passes, while 0, 101 and null are rejected.
        if (resultCount == null || resultCount < 1 || resultCount > 100) {
            throw new IllegalArgumentException("Invalid first parameter");
        }

        // The UUID is resolved again so the service receives the typed parent id; an id that no
        // longer resolves is reported as an invalid argument.
        var parentEither = parentResolver.getParentEither(parentUuid);
        if (Result.hasFailed(parentEither)) {
            throw new IllegalArgumentException("Invalid parent id");
        }
        var parentId = parentEither.get().asParentId();

        var result = findMissingKeysForUserService.resolve(
                authorisedUserId, parentId, resultCount, afterFileId,
                currentlyAuthenticated, isRootForPending
        );

        // The cause appears only in the log, and the thrown exception carries a generic message.
        if (Result.hasFailed(result)) {
            log.error("MissingKeysForUserDataFetcher was invoked but failed because of {}", Result.getFailure(result));
            throw new IllegalStateException("Precondition is not met");
        }

        var edges = new ArrayList<Edge<UserFileEncryptedKeyGraphQlView>>();
        // Edges keep the service's order, so the last edge's cursor is the file id a client would
        // pass as after for the next page.
        for (var missingKey : Result.getSuccess(result)) {
            edges.add(new DefaultEdge<>(UserFileEncryptedKeyGraphQlView.from(missingKey), createConnectionCursor(missingKey)));
        }

        var pageInfo = createPageInfo(edges, resultCount);
        return new DefaultConnection<>(edges, pageInfo);
    }

    private PageInfo createPageInfo(List<Edge<UserFileEncryptedKeyGraphQlView>> edges, Integer resultCount) {
        ConnectionCursor firstCursor = edges.isEmpty() ? null : edges.getFirst().getCursor();
        ConnectionCursor lastCursor = edges.isEmpty() ? null : edges.getLast().getCursor();
        // A full page is taken to mean more may follow: first=10 with 10 keys gives true even if
        // nothing remains, while 7 keys give false. hasPreviousPage is always false.
        boolean hasNextPage = edges.size() >= resultCount;
        return new DefaultPageInfo(firstCursor, lastCursor, false, hasNextPage);
    }

    private ConnectionCursor createConnectionCursor(UserFileEncryptedKey userFileEncryptedKey) {
        // The cursor is the plain file id string, the same form process accepts as afterFileId.
        return new DefaultConnectionCursor(userFileEncryptedKey.getFileEncryptionMetaData().getFileId().getId().toString());
    }
}
