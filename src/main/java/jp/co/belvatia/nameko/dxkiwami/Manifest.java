package jp.co.belvatia.nameko.dxkiwami;

/**
 * Permission names declared by the application.
 */
public final class Manifest {

    public final static class permission {
        /**
         * Package-prefixed name keeps this permission distinct from permissions that other apps
         * declare.
         */
        public static final String C2D_MESSAGE = "jp.co.belvatia.nameko.dxkiwami.permission.C2D_MESSAGE";
    }
}
