package com.bralerix.datacollect.sdk.agent;

/**
 * Sizes and intervals of the event agent: the record buffer, the record-key separator, and when a
 * type's upload id is renewed.
 */
public class AgentConstants {
    /** Size of the in-memory record buffer (TempController). */
    public static final int BUFFER_SIZE = 16 * 1024;
    /** Ends the type key of every buffered record. */
    public static final String SEPARATOR = "\u0001";
    /** Records counted under one type id before a new id is issued. */
    public static final int DEFAULT_MAX_COUNT = 500;
    /** A type id older than this is renewed. */
    public static final long ID_REFRESH_MS = 24L * 60 * 60 * 1000;
    /** Time after which a type id rolls over. */
    public static final long ROLL_INTERVAL = 24L * 60 * 60 * 1000;
    /** Version written in every pack header. */
    public static final int PACK_VERSION = 1;
}
