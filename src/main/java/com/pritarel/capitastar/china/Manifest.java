/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.pritarel.capitastar.china;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.pritarel.capitastar.china.permission.C2D_MESSAGE";
    }
}
