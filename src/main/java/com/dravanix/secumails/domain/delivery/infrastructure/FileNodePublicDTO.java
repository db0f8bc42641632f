/*
 * Mutable file metadata returned by DeliveryFileDataPort.findFiles and
 * ReceiveFileFromExtern.createFileForDelivery; Lombok supplies a builder, both constructors,
 * accessors, equals and hashCode.
 */
package com.dravanix.secumails.domain.delivery.infrastructure;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Remote DTO für FileNode
 */
@Builder(builderClassName = "FileNodePublicDTOBuilder")
@AllArgsConstructor
@NoArgsConstructor
@Data
public class FileNodePublicDTO {

    String uuid;
    String name;
    long   contentLength;
    int    totalSegments;
    long   lastModified;
}
