package com.velsavex.community.server;

/**
 * JPush tag and alias operations.
 */
public class TagAliasOperatorHelper {
    /** Sequence number of the JPush alias operation. */
    public static int sequence = 1;
}
