/*
 * Kinds of dataroom change users can observe; renaming is the only one.
 */
package com.dravanix.dataroom.domain.dataroom.application;

public enum DataroomChangedType {

    RENAMED

}
