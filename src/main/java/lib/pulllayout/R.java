package lib.pulllayout;

public final class R {
    public static final class anim {
        public static final int lib_pl_reverse_anim = 2131034128;
        public static final int lib_pl_rotating = 2131034129;
    }

    public static final class attr {
        public static final int PL_vertical = 2130772300;
        public static final int layoutManager = 2130772308;
        public static final int reverseLayout = 2130772310;
        public static final int spanCount = 2130772309;
        public static final int stackFromEnd = 2130772311;
    }

    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131296387;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131296388;
        public static final int item_touch_helper_swipe_escape_velocity = 2131296389;
        public static final int lib_pl_refresh_head_image = 2131296398;
        public static final int lib_pl_refresh_head_image_h = 2131296399;
        public static final int lib_pl_refresh_head_text = 2131296400;
        public static final int lib_pl_refresh_head_text_h = 2131296401;
    }

    public static final class drawable {
        public static final int lib_pl_loading = 2130837816;
        public static final int lib_pl_load_failed = 2130837814;
        public static final int lib_pl_load_succeed = 2130837815;
        public static final int lib_pl_pull_icon_big = 2130837817;
        public static final int lib_pl_pullup_icon_big = 2130837818;
        public static final int lib_pl_refresh_failed = 2130837819;
        public static final int lib_pl_refresh_succeed = 2130837820;
        public static final int lib_pl_refreshing = 2130837821;
    }

    public static final class id {
        public static final int footerview = 2131624722;
        public static final int head_view = 2131624727;
        public static final int headerview = 2131624728;
        public static final int item_touch_helper_previous_elevation = 2131623942;
        public static final int loading_icon = 2131624725;
        public static final int loadmore_view = 2131624721;
        public static final int loadstate_iv = 2131624726;
        public static final int loadstate_tv = 2131624724;
        public static final int pull_icon = 2131624729;
        public static final int pullup_icon = 2131624723;
        public static final int refreshing_icon = 2131624731;
        public static final int state_iv = 2131624732;
        public static final int state_tv = 2131624730;
    }

    public static final class layout {
        public static final int lib_pl_load_more = 2130968836;
        public static final int lib_pl_load_more_h = 2130968837;
        public static final int lib_pl_refresh_head = 2130968838;
        public static final int lib_pl_refresh_head_h = 2130968839;
    }

    public static final class string {
        public static final int lib_pl_load_fail = 2131230757;
        public static final int lib_pl_load_succeed = 2131230758;
        public static final int lib_pl_loading = 2131230759;
        public static final int lib_pl_pull_to_refresh = 2131230760;
        public static final int lib_pl_pull_to_refresh_h = 2131230761;
        public static final int lib_pl_pullup_to_load = 2131230762;
        public static final int lib_pl_pullup_to_load_h = 2131230763;
        public static final int lib_pl_refresh_fail = 2131230764;
        public static final int lib_pl_refresh_succeed = 2131230765;
        public static final int lib_pl_refreshing = 2131230766;
        public static final int lib_pl_release_to_load = 2131230767;
        public static final int lib_pl_release_to_refresh = 2131230768;
    }

    public static final class styleable {
        /** Attributes that can be used with a PullLayout.
        @see #PullLayout_PL_vertical
         */
        public static final int[] PullLayout = {
                0x7f01014c
        };
        /**
         * <p>This symbol is the offset where the {@link lib.pulllayout.R.attr#PL_vertical}
         * attribute's value can be found in the {@link #PullLayout} array.
         */
        public static final int PullLayout_PL_vertical = 0;
        /** Attributes that can be used with a RecyclerView.
        @see #RecyclerView_android_orientation
        @see #RecyclerView_android_descendantFocusability
        @see #RecyclerView_layoutManager
        @see #RecyclerView_reverseLayout
        @see #RecyclerView_spanCount
        @see #RecyclerView_stackFromEnd
         */
        public static final int[] RecyclerView = {
                0x010100c4, 0x010100f1, 0x7f010154, 0x7f010155,
                0x7f010156, 0x7f010157
        };
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#descendantFocusability}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:descendantFocusability
         */
        public static final int RecyclerView_android_descendantFocusability = 1;
        /**
         * <p>This symbol is the offset where the {@link android.R.attr#orientation}
         * attribute's value can be found in the {@link #RecyclerView} array.
         *
         * @attr name android:orientation
         */
        public static final int RecyclerView_android_orientation = 0;
        /**
         * <p>This symbol is the offset where the {@link lib.pulllayout.R.attr#layoutManager}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_layoutManager = 2;
        /**
         * <p>This symbol is the offset where the {@link lib.pulllayout.R.attr#reverseLayout}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_reverseLayout = 4;
        /**
         * <p>This symbol is the offset where the {@link lib.pulllayout.R.attr#spanCount}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_spanCount = 3;
        /**
         * <p>This symbol is the offset where the {@link lib.pulllayout.R.attr#stackFromEnd}
         * attribute's value can be found in the {@link #RecyclerView} array.
         */
        public static final int RecyclerView_stackFromEnd = 5;
    }
}
