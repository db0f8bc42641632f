package com.dravanix.exception;

public class NoRecipientsForShareAvailableException extends Exception {}
