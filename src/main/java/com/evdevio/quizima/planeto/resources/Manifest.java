/*
 * Holds the same two permission-name constants as the Manifest class in the parent package.
 */
package com.evdevio.quizima.planeto.resources;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.evdevio.quizima.planeto.permission.C2D_MESSAGE";
        public static final String SHARED_ACCOUNTS = "net.knowledge.permission.SHARED_ACCOUNTS";
    }
}
