package com.dravanix.exception;

public class RecipientNotFoundException extends Exception {}
