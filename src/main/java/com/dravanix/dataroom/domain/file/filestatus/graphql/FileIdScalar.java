/*
 * Converts the GraphQL FileId scalar between UUID strings and FileId values. Inline query literals
 * and variable values are both parsed by the same UUID check, and outgoing values are written as
 * the id's string form.
 */
package com.dravanix.dataroom.domain.file.filestatus.graphql;

import static com.dravanix.domain.commons.model.FileId.from;

import com.dravanix.domain.commons.model.FileId;
import com.netflix.graphql.dgs.DgsScalar;

import graphql.language.StringValue;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;

import java.util.UUID;

@DgsScalar(name = "FileId")
public class FileIdScalar implements Coercing<FileId, String> {

    /**
     * A malformed string makes UUID.fromString throw IllegalArgumentException, which becomes a
     * parse exception naming the bad input.
     */
    private FileId parseFileId(String input) {
        try {
            return from(UUID.fromString(input));
        } catch (IllegalArgumentException e) {
            throw new CoercingParseLiteralException("Expected a UUID string, but received: " + (input == null ? "null" : input));
        }
    }

    @Override
    public FileId parseLiteral(Object input) {
        // Only string literals are accepted, so an integer or other literal is rejected before any
        // UUID parsing.
        if (input instanceof StringValue str) {
            return parseFileId(str.getValue());
        }
        throw new CoercingParseLiteralException("Expected a GraphQL StringValue, but received: " + (input == null ? "null" : input.getClass().getName()));
    }

    @Override
    public FileId parseValue(Object input) {
        // Variable values reach this method as plain Java objects, so a String is expected here
        // instead of a StringValue.
        if (input instanceof String str) {
            return parseFileId(str);
        }
        throw new CoercingParseLiteralException("Expected an String input, but received: " + (input == null ? "null" : input.getClass().getName()));
    }

    @Override
    public String serialize(final Object dataFetcherResult) {
        // Anything other than a FileId cannot be written out and raises IllegalArgumentException.
        if (dataFetcherResult instanceof FileId fileId) {
            return fileId.getId().toString();
        }

        throw new IllegalArgumentException("Expected a FileId object.");
    }

}
