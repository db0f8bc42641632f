/*
 * Converts the GraphQL scalar named ClassificationId between its integer wire form and the domain
 * ClassificationId, and DGS registers it under that scalar name. Inline query literals and
 * variable values both go through ClassificationId.from. A failed validation, or input of the
 * wrong kind, becomes the matching coercing exception. On output the id is unwrapped back to its
 * integer value.
 */
package com.dravanix.dataroom.domain.dataroomcontent.graphql.input;

import com.dravanix.dataroom.domain.classification.model.ClassificationId;
import com.netflix.graphql.dgs.DgsScalar;

import graphql.language.IntValue;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.CoercingParseValueException;
import graphql.schema.CoercingSerializeException;

@DgsScalar(name = "ClassificationId")
public class ClassificationIdScalar implements Coercing<ClassificationId, Integer> {

    @Override
    public ClassificationId parseLiteral(Object input) throws CoercingParseLiteralException {
        if (input instanceof IntValue value) {
            // IntValue holds a BigInteger, and intValue() keeps only its low 32 bits, so a literal
            // outside the int range is rejected before it would be narrowed.
            if (value.getValue().bitLength() > 31) {
                throw new CoercingParseLiteralException("Invalid ClassificationId value.");
            }
            return ClassificationId.from(value.getValue().intValue())
                    .getOrElseThrow(errors -> new CoercingParseLiteralException("Invalid ClassificationId value."));
        }
        throw new CoercingParseLiteralException(
                "Expected a GraphQL IntValue, but received: " +
                        (input == null ? "null" : input.getClass().getName())
        );
    }

    @Override
    public ClassificationId parseValue(Object input) throws CoercingParseValueException {
        if (input instanceof Integer integer) {
            // Variable values only match when they arrive as an Integer; a Long, String or null
            // falls through to the exception below.
            return ClassificationId.from(integer).getOrElseThrow(errors -> new CoercingParseValueException(
                    "Invalid ClassificationId value."));
        }
        throw new CoercingParseValueException(
                "Expected an Integer intInput, but received: " +
                        (input == null ? "null" : input.getClass().getName())
        );
    }

    @Override
    public Integer serialize(Object dataFetcherResult) throws CoercingSerializeException {
        if (dataFetcherResult instanceof ClassificationId classificationId) {
            return classificationId.getValue();
        }
        // The message embeds the rejected object's toString, so a null result reads as "null"
        // here.
        throw new CoercingSerializeException("Expected a ClassificationId object, but received: " + dataFetcherResult);
    }
}
