/*
 * Handles the registerUserFileEncryptionKeysOnly GraphQL mutation. The authenticated user submits
 * encryption keys for one file, RegisterKeysAndReturnSecuPassesWithMissingKeys registers them, and
 * the SecuPasses the service reports back are returned as views. Any domain failure is rethrown as
 * a DomainErrorException, so the client never receives a partial list.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.missingkeys.application.RegisterKeysAndReturnSecuPassesWithMissingKeys;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.e2ee.domain.files.graphql.UserFileEncryptionKeyInput;
import com.dravanix.e2ee.domain.secupass.graphql.SecuPassGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;
import com.netflix.graphql.dgs.DgsMutation;
import com.netflix.graphql.dgs.InputArgument;

import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

@DgsComponent
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class RegisterUserFileEncryptionKeysOnlyGraphQlService {

    RegisterKeysAndReturnSecuPassesWithMissingKeys service;

    @DgsMutation(field = "registerUserFileEncryptionKeysOnly")
    public List<SecuPassGraphQlView> registerUserFileEncryptionKeysOnly(
            final DgsDataFetchingEnvironment dgsDataFetchingEnvironment,
            @InputArgument("fileId") final UUID fileId,
            @InputArgument("userFileEncryptionKeys") final List<UserFileEncryptionKeyInput> userFileEncryptionKeys) {

        // The acting user comes from the request environment rather than from the mutation
        // arguments, and it is handed to the service together with the keys.
        final SecutransferUser user = CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);

        final var result =
                service.registerUserFileEncryptionKeysOnlyAndReturnUserPublicKeysWithMissingKeys(
                        fileId,
                        userFileEncryptionKeys,
                        user
                );

        if (Result.hasFailed(result)) {
            throw DomainErrorException.from(Result.getFailure(result).getReason());
        }

        // Each success element is mapped to a SecuPassGraphQlView in the service's order; an empty
        // success list yields an empty result.
        return Result.getSuccess(result).stream().map(SecuPassGraphQlView::from).toList();
    }
}
