package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int fastScrollEnabled=0x7f0401d1;
    public static final int fastScrollHorizontalThumbDrawable=0x7f0401d2;
    public static final int fastScrollHorizontalTrackDrawable=0x7f0401d3;
    public static final int fastScrollVerticalThumbDrawable=0x7f0401d4;
    public static final int fastScrollVerticalTrackDrawable=0x7f0401d5;
    public static final int layoutManager=0x7f040276;
    public static final int recyclerViewStyle=0x7f0403b9;
    public static final int reverseLayout=0x7f0403bf;
    public static final int spanCount=0x7f040405;
    public static final int stackFromEnd=0x7f040419;
  }
  public static final class dimen {
    private dimen() {}

    /**
     * <p>{@value #fastscroll_default_thickness}
     */
    public static final int fastscroll_default_thickness=0x7f0700a1;
    /**
     * <p>{@value #fastscroll_margin}
     */
    public static final int fastscroll_margin=0x7f0700a2;
    /**
     * <p>{@value #fastscroll_minimum_range}
     */
    public static final int fastscroll_minimum_range=0x7f0700a3;
    /**
     * <p>{@value #item_touch_helper_max_drag_scroll_per_frame}
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0700ae;
    /**
     * <p>{@value #item_touch_helper_swipe_escape_max_velocity}
     */
    public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0700af;
    /**
     * <p>{@value #item_touch_helper_swipe_escape_velocity}
     */
    public static final int item_touch_helper_swipe_escape_velocity=0x7f0700b0;
  }
  public static final class id {
    private id() {}

    public static final int item_touch_helper_previous_elevation=0x7f0a0156;
  }
  public static final class styleable {
    private styleable() {}

    /**
     * <p>Attributes that can be used with a RecyclerView.
     * 
     * <p>This will include the following Attributes:{@link #RecyclerView_android_clipToPadding androidx.recyclerview.R.attr.android:clipToPadding},{@link #RecyclerView_android_descendantFocusability androidx.recyclerview.R.attr.android:descendantFocusability},{@link #RecyclerView_android_orientation androidx.recyclerview.R.attr.android:orientation},{@link #RecyclerView_fastScrollEnabled androidx.recyclerview.R.attr.fastScrollEnabled},{@link #RecyclerView_fastScrollHorizontalThumbDrawable androidx.recyclerview.R.attr.fastScrollHorizontalThumbDrawable},{@link #RecyclerView_fastScrollHorizontalTrackDrawable androidx.recyclerview.R.attr.fastScrollHorizontalTrackDrawable},{@link #RecyclerView_fastScrollVerticalThumbDrawable androidx.recyclerview.R.attr.fastScrollVerticalThumbDrawable},{@link #RecyclerView_fastScrollVerticalTrackDrawable androidx.recyclerview.R.attr.fastScrollVerticalTrackDrawable},{@link #RecyclerView_layoutManager androidx.recyclerview.R.attr.layoutManager},{@link #RecyclerView_reverseLayout androidx.recyclerview.R.attr.reverseLayout},{@link #RecyclerView_spanCount androidx.recyclerview.R.attr.spanCount},{@link #RecyclerView_stackFromEnd androidx.recyclerview.R.attr.stackFromEnd}</p>
     */
    public static final int[] RecyclerView={
      0x010100c4, 0x010100eb, 0x010100f1, 0x7f0401d1,
      0x7f0401d2, 0x7f0401d3, 0x7f0401d4, 0x7f0401d5,
      0x7f040276, 0x7f0403bf, 0x7f040405, 0x7f040419
    };
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#clipToPadding}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name android:clipToPadding
     */
    public static final int RecyclerView_android_clipToPadding=1;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#descendantFocusability}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name android:descendantFocusability
     */
    public static final int RecyclerView_android_descendantFocusability=2;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#orientation}
     * attribute's value can be found in the {@link #RecyclerView} array.
     * @attr name android:orientation
     */
    public static final int RecyclerView_android_orientation=0;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollEnabled}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name fastScrollEnabled
     */
    public static final int RecyclerView_fastScrollEnabled=3;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalThumbDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name fastScrollHorizontalThumbDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable=4;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollHorizontalTrackDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name fastScrollHorizontalTrackDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable=5;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalThumbDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name fastScrollVerticalThumbDrawable
     */
    public static final int RecyclerView_fastScrollVerticalThumbDrawable=6;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#fastScrollVerticalTrackDrawable}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name fastScrollVerticalTrackDrawable
     */
    public static final int RecyclerView_fastScrollVerticalTrackDrawable=7;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#layoutManager}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name layoutManager
     */
    public static final int RecyclerView_layoutManager=8;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#reverseLayout}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name reverseLayout
     */
    public static final int RecyclerView_reverseLayout=9;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#spanCount}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name spanCount
     */
    public static final int RecyclerView_spanCount=10;
    /**
     * <p>This symbol is the offset where the {@link androidx.recyclerview.R.attr#stackFromEnd}
     * attribute's value can be found in the {@link #RecyclerView} array.
     *
     * @attr name stackFromEnd
     */
    public static final int RecyclerView_stackFromEnd=11;
  }
}
