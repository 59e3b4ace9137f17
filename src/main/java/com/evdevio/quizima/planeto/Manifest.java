/*
 * Permission-name constants; SHARED_ACCOUNTS is the permission the account-store broadcasts
 * require of their receivers.
 */
package com.evdevio.quizima.planeto;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.evdevio.quizima.planeto.permission.C2D_MESSAGE";
        public static final String SHARED_ACCOUNTS = "net.knowledge.permission.SHARED_ACCOUNTS";
    }
}
