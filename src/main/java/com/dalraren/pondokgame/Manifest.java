package com.dalraren.pondokgame;

/**
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalraren.pondokgame.permission.C2D_MESSAGE";
    }
}
