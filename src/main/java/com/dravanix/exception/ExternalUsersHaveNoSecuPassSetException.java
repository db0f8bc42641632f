package com.dravanix.exception;

public class ExternalUsersHaveNoSecuPassSetException extends Exception {}
