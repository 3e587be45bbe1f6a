package androidx.savedstate.ktx;

public final class R {

    /**
     * Do not instantiate.
     */
    private R() {
    }

    public static final class id {

        /**
         * Do not instantiate.
         */
        private id() {
        }

        public static final int view_tree_saved_state_registry_owner = 2131296959;
    }
}
