package com.dravanix.exception;

public class InviteUserToShareException extends Exception {}
