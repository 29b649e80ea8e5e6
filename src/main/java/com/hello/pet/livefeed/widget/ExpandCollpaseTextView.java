package com.hello.pet.livefeed.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;


/**
 * Post text that shows two lines when collapsed. A tap on overflowing text expands it to its full
 * length in a scrolling box of at most 200 dp; {@link #troggleExpand()} collapses it again. The
 * listener hears every change, so the page can show its collapse button while expanded.
 */
public class ExpandCollpaseTextView extends FrameLayout {

    public interface OnExpandCollpaseListener {
        void onExpandCollpase(boolean isExpand);
    }

    private static final int COLLAPSED_LINES = 2;
    private static final int EXPANDED_MAX_HEIGHT_DP = 200;

    /** True while the full text is shown. */
    public boolean mExpanded = false;

    private final ScrollView scrollView;
    private final TextView textView;
    private final int expandedMaxHeight;
    private OnExpandCollpaseListener expandCollpaseListener;
    private int blockType;
    private String businessId;

    public ExpandCollpaseTextView(Context context) {
        this(context, null);
    }

    public ExpandCollpaseTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandCollpaseTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        expandedMaxHeight = Math.round(EXPANDED_MAX_HEIGHT_DP * density);

        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLineSpacing(2 * density, 1f);
        applyCollapsedLines();
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasExpanded = mExpanded;
                troggleExpand();
                if (!wasExpanded && mExpanded) {
                    ExpandCollpaseTracker.trackExpand(blockType, businessId);
                }
            }
        });

        scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.addView(textView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public TextView getTextView() {
        return textView;
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /** New text always starts collapsed. */
    public void setText(CharSequence text) {
        setExpanded(false);
        textView.setText(text);
    }

    /** Block type of the post, reported with an expand. */
    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    /** Id of the post, reported with an expand. */
    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setExpandCollpaseListener(OnExpandCollpaseListener listener) {
        this.expandCollpaseListener = listener;
    }

    /**
     * Collapses expanded text; expands collapsed text only when it has more than two lines.
     */
    public void troggleExpand() {
        if (mExpanded) {
            setExpanded(false);
        } else if (isOverflowing()) {
            setExpanded(true);
        }
    }

    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    /** Drops the listener and goes back to the collapsed state without telling anyone. */
    public void recycle() {
        expandCollpaseListener = null;
        mExpanded = false;
        applyCollapsedLines();
        scrollToTop();
    }

    private boolean isOverflowing() {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > COLLAPSED_LINES || (lines > 0 && layout.getEllipsisCount(lines - 1) > 0);
    }

    private void setExpanded(boolean expanded) {
        if (mExpanded == expanded) {
            return;
        }
        mExpanded = expanded;
        if (expanded) {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        } else {
            applyCollapsedLines();
            scrollToTop();
        }
        requestLayout();
        if (expandCollpaseListener != null) {
            expandCollpaseListener.onExpandCollpase(expanded);
        }
    }

    private void applyCollapsedLines() {
        textView.setMaxLines(COLLAPSED_LINES);
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mExpanded) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int limit = mode == MeasureSpec.UNSPECIFIED ? expandedMaxHeight : Math.min(size, expandedMaxHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
