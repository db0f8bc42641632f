/*
 * Holds the ClassificationId of a GraphQL input; Lombok's @Data skips generating the accessors
 * written out explicitly below.
 */
package com.dravanix.dataroom.domain.dataroomcontent.graphql.input;

import com.dravanix.dataroom.domain.classification.model.ClassificationId;

import lombok.Data;

@Data
public final class ClassificationInput {

    private ClassificationId id;

    public ClassificationId getId() {
        return id;
    }

    public void setId(final ClassificationId id) {
        this.id = id;
    }
}
