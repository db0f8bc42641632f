/*
 * Lists the two upload protocol versions, V1 and V2.
 */
package com.dravanix.dataroom.domain.file.model;

public enum UploadProtocol {
    V1, V2
}
