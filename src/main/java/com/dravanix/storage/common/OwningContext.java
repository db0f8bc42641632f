package com.dravanix.storage.common;

/** The part of the program an upload belongs to. */
public enum OwningContext {
  SECUROOMS
}
