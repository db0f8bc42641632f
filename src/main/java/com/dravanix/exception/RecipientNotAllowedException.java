package com.dravanix.exception;

public class RecipientNotAllowedException extends Exception {}
