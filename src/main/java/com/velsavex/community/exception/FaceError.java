package com.velsavex.community.exception;

/**
 * A failure of a face operation.
 */
public class FaceError extends Exception {
}
