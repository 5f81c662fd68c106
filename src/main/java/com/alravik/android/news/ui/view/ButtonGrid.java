/*
 * Arranges child views as a grid of equal cells inside a FrameLayout, in one of two layouts chosen
 * by LayoutType. setButtons adds the given views as children and, in SNAPSHOTS mode, gives each
 * one a shared click listener that reports the view and its list index. onMeasure sizes every
 * child exactly, and onLayout places them using the same column and row arithmetic, so the two
 * must be changed together. The layout type should be set before setButtons, because click wiring
 * is decided there.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alravik.android.news.R;

import java.util.List;

/**
 * This class arranges the given buttons in one or two columns. This will do all the view
 * arrangement. We don't do anything with the button. In the SNAPSHOTS layout the click listener
 * will return the view and index when the button is clicked.
 * <p/>
 * The inner padding attribute is the exact distance put between views in all directions.
 * <p/>
 * In the SNAPSHOTS layout an even number of 4 or more buttons gets two columns, each button
 * getting half the width; otherwise every button gets a full-width row.
 * The NAV layout always uses two columns of square cells with at least 2 rows.
 */

public class ButtonGrid extends FrameLayout {

    public static final String LOG_TAG = "ButtonGrid";
    /**
     * Gap in pixels between neighbouring cells, both across and down; it is not added around the
     * outer edge, where the view's own padding applies.
     */
    private int innerPadding;
    private LayoutType layoutType = LayoutType.SNAPSHOTS;
    private ButtonClickedListener buttonClickedListener;
    private View.OnClickListener singleButtonClickListener;
    /**
     * The list last passed to setButtons; the shared click listener looks up the clicked view in
     * it with indexOf.
     */
    List<? extends View> buttons;

    public enum LayoutType {
        SNAPSHOTS,
        NAV,
    }

    public interface ButtonClickedListener {
        public void onButtonClicked(View v, int index);
    }

    public ButtonGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ButtonGrid);
        innerPadding = a.getDimensionPixelSize(R.styleable.ButtonGrid_innerPadding, 0);
        // The attribute is an enum ordinal: 0 gives SNAPSHOTS (also the default when it is
        // absent), 1 gives NAV, and any other value makes the array index throw.
        layoutType = LayoutType.values()[a.getInt(R.styleable.ButtonGrid_layoutType, 0)];
        a.recycle();
    }

    public ButtonGrid(Context context) {
        this(context, null, 0);
    }

    public ButtonGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {

        // One listener instance is shared by all buttons, and it reports nothing until a
        // ButtonClickedListener has been set.
        singleButtonClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (buttonClickedListener != null) {
                    buttonClickedListener.onButtonClicked(v, buttons.indexOf(v));
                }

            }
        };
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LayoutType layoutType) {
        // Only stores the type: it does not re-measure, and buttons already added keep whatever
        // click wiring setButtons gave them.
        this.layoutType = layoutType;
    }

    public void setOnButtonClickedListener(ButtonClickedListener buttonClickedListener){
        this.buttonClickedListener = buttonClickedListener;
    }

    public void setButtons(List<? extends View> buttons) {
        this.buttons = buttons;
        int numberOfButtons = buttons.size();
        int buttonIndexCounter = 0;

        // Children are cleared only when the new list has items; with an empty list the earlier
        // children remain.
        if (numberOfButtons > 0) {
            removeAllViews();
        }

        for (int i = 0; i < numberOfButtons; i++) {
            View view = buttons.get(buttonIndexCounter);
            // Click wiring happens only in SNAPSHOTS mode; NAV buttons keep any listener the
            // caller gave them.
            if (layoutType == LayoutType.SNAPSHOTS) {
                view.setOnClickListener(singleButtonClickListener);
            }
            addView(view);
            buttonIndexCounter++;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the spec sizes are used and the spec modes are ignored, so the grid takes the full
        // size it is offered.
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int totalWidthForChildren = totalWidth - (getPaddingLeft() + getPaddingRight());

        int totalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int totalHeightForChildren = totalHeight - (getPaddingBottom() + getPaddingTop());

        int widthForSingleChild, heightForSingleChild;

        int numChildren = getChildCount();

        // With no children the grid measures to 0x0, whatever the specs say.
        if (numChildren == 0) {
            setMeasuredDimension(0, 0);
        } else {

            if (layoutType == LayoutType.NAV) {
                // NAV cells are square: the width is half the space left after one gap, and the
                // row height is set equal to it. Example: 410 px wide with a 10 px gap gives 200
                // px cells; 6 children give 3 rows, so totalHeightForChildren = 210 * 3 - 10 = 620
                // and each cell is (620 - 20) / 3 = 200 px high.
                widthForSingleChild = (totalWidthForChildren - innerPadding) / 2;
                int availableHeight = MeasureSpec.getSize(widthMeasureSpec) - (getPaddingBottom() + getPaddingTop()) ;

                //Logic - if there are more than 4 elements, for each 2 elements add `widthForSingleChild` to calculate the totalheight
                //if there are 4 or less elements, just set 2 rows
                int rowCount = 0;

                // At least two rows are reserved, so 1 to 4 children all get a 2x2 grid; above
                // that an odd count rounds up, e.g. 5 children give 3 rows.
                if (numChildren <= 4) {
                    rowCount = 2;
                } else {
                    rowCount = (numChildren +1)/2;
                }

                int additionalVerticalSpace = 0;
                additionalVerticalSpace = widthForSingleChild + innerPadding;
                totalHeightForChildren = additionalVerticalSpace*rowCount - innerPadding;

                // In NAV the view's own height is computed from its width, and the height spec is
                // not used.
                totalHeight = totalHeightForChildren + getPaddingBottom() + getPaddingTop();

                heightForSingleChild = (totalHeightForChildren - innerPadding * (rowCount - 1)) / rowCount;
            } else {
                // SNAPSHOTS uses one full-width column for fewer than 4 or an odd number of
                // children, and splits the spec height among the rows: 330 px, 3 children and a 15
                // px gap give (330 - 30) / 3 = 100 px each.
                if (numChildren < 4 || numChildren % 2 != 0) {
                    widthForSingleChild = totalWidthForChildren;
                    heightForSingleChild = (totalHeightForChildren - (numChildren - 1) * innerPadding) / numChildren;
                } else {
                    // An even count of 4 or more fills two columns, so the number of rows is half
                    // the children: 6 children give 3 rows of half-width cells.
                    int halfNumChildren = numChildren / 2;
                    widthForSingleChild = (totalWidthForChildren - innerPadding) / 2;
                    heightForSingleChild = (totalHeightForChildren - (halfNumChildren - 1) * innerPadding) / halfNumChildren;
                }
            }

            for (int i = 0; i < numChildren; ++i) {
                View child = getChildAt(i);
                // Every child is forced to exactly the cell size computed above.
                child.measure(
                        MeasureSpec.makeMeasureSpec(widthForSingleChild, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightForSingleChild, MeasureSpec.EXACTLY));
            }

            setMeasuredDimension(totalWidth, totalHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingL = getPaddingLeft();
        int paddingR = getPaddingRight();
        int paddingT = getPaddingTop();
        int paddingB = getPaddingBottom();

        int widthForSingleChild, heightForSingleChild;

        int numChildren = getChildCount();

        if (numChildren == 0) {
            setMeasuredDimension(0, 0);
        } else {
            int startX = paddingL;
            int startY = paddingT;
            int totalChildHeight = (b - t - paddingT - paddingB);
            int totalChildWidth = (r - l - paddingR - paddingL);

            // The two-column branch covers NAV, and SNAPSHOTS with an even count of 4 or more,
            // matching the choice made in onMeasure.
            if (layoutType == LayoutType.NAV ||
                    numChildren >= 4 && numChildren % 2 == 0) {

                int halfWidth = totalChildWidth / 2;

                int rowCount;
                // The row count repeats onMeasure: NAV with up to 4 children keeps 2 rows and
                // leaves unused cells empty; otherwise the rows are the children divided by two,
                // rounded up.
                if (layoutType == LayoutType.NAV && numChildren <= 4) {
                    rowCount = 2;
                } else {
                    rowCount = (numChildren +1)/2;
                }

                widthForSingleChild = (totalChildWidth - innerPadding) / 2;
                // Cell height comes from the height actually assigned here, not from onMeasure's
                // value, so the two agree only when the parent honours the measured size.
                heightForSingleChild = (totalChildHeight - (rowCount - 1) * innerPadding) / rowCount;

                // Column edges: the left cell spans startX to startX plus the cell width, then
                // comes one gap, then the right cell. With paddingLeft 0, 200 px cells and a 10 px
                // gap, the columns are 0-200 and 210-410.
                int leftL = startX;
                int leftR = startX + widthForSingleChild;
                int rightL = leftR + innerPadding;
                int rightR = rightL + widthForSingleChild;


                for (int row = 0; row < rowCount; row++) {

                    int childT = startY + (innerPadding + heightForSingleChild) * row;
                    int childB = childT + heightForSingleChild;

                    // Row r holds children 2r and 2r + 1; the count checks skip missing cells in
                    // the last row or in a sparse NAV grid.
                    int leftPos = row * 2;
                    int rightPos = leftPos + 1;

                    if (getChildCount() > leftPos) {
                        getChildAt(leftPos).layout(leftL, childT, leftR, childB);
                    }

                    if (getChildCount() > rightPos) {
                        getChildAt(rightPos).layout(rightL, childT, rightR, childB);
                    }

                }

            } else {

                // Single column: each child spans the full inner width, and the rows are stacked
                // with one gap between each.
                widthForSingleChild = totalChildWidth;
                heightForSingleChild = (totalChildHeight - (numChildren - 1) * innerPadding) / numChildren;

                int childL = startX;
                int childR = startX + widthForSingleChild;

                for (int row = 0; row < numChildren; row++) {
                    int childT = startY + (innerPadding + heightForSingleChild) * row;
                    int childB = childT + heightForSingleChild;
                    View child = getChildAt(row);
                    child.layout(childL, childT, childR, childB);
                }
            }
        }
    }
}
