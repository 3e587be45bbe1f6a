package androidx.lifecycle.viewmodel.ktx;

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

        public static final int view_tree_view_model_store_owner = 2131296960;
    }
}
