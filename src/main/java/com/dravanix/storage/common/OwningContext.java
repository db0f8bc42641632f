package com.dravanix.storage.common;

/** The part of the program an upload belongs to; its ClaimFile takes the finished upload. */
public enum OwningContext {
    SECUROOMS
}
