/*
 * Mutable input bound by both the registerFile and registerFileV2 mutations. Lombok generates
 * getters, setters, equals, hashCode and toString for the package-private fields, and the two size
 * fields are primitives, so an absent value reads as 0.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.UploadStrategy;

import java.util.UUID;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class RegisterFileGraphqlInput {
    UUID parentId;
    String name;
    long contentSize;
    long fileSystemLastModified;
    UploadStrategy uploadStrategy;
    UploadSource uploadSource;

}
