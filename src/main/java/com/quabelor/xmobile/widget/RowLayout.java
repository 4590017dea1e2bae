/*
 * ViewGroup that places visible children left to right and wraps to a new row when the next child
 * would pass the available width. onMeasure measures every child, groups the children into
 * RowMeasurement rows that record each row's tallest child and used width, and stores the list.
 * onLayout walks the children again, breaks rows by comparing positions with the right padding
 * edge, and takes each row's height from the stored list. onLayout therefore needs a prior
 * onMeasure with the same children. The gaps between children and between rows come from two
 * spacing attributes.
 */
package com.quabelor.xmobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quabelor.xmobile.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RowLayout extends ViewGroup
{
    /**
     * Running totals for one row during onMeasure: the width used, including spacing between
     * children, and the height of the tallest child.
     */
    private final class RowMeasurement
    {
        private final int maxWidth;
        private final int widthMode;
        private int maxHeight;
        private int usedWidth;

        public RowMeasurement(int maxWidth, int widthMode)
        {
            this.maxWidth = maxWidth;
            this.widthMode = widthMode;
        }

        public void addChild(int childWidth, int childHeight)
        {
            // Spacing goes only between children, never before the first. Example: spacing 5 with
            // children 40 and 30 wide gives 40, then 40+5+30 = 75. A zero-width first child leaves
            // usedWidth at 0, so the next child gets no leading spacing.
            usedWidth = usedWidth == 0 ? childWidth : usedWidth + horizontalSpacing + childWidth;
            maxHeight = Math.max(maxHeight, childHeight);
        }

        public int getMaxHeight()
        {
            return maxHeight;
        }

        public int getUsedWidth()
        {
            return usedWidth;
        }

        public boolean wouldOverflow(int childWidth)
        {
            if(widthMode != MeasureSpec.UNSPECIFIED)
            {
                // Same sum as addChild, so the fit test matches the width that would be recorded.
                // A child wider than maxWidth overflows even an empty row.
                int combinedWidth = usedWidth == 0 ? childWidth : usedWidth + horizontalSpacing + childWidth;
                return combinedWidth > maxWidth;
            }

            // Under an UNSPECIFIED width there is no limit, so every child stays on one row.
            return false;
        }
    }

    /**
     * Pixel gaps between children in a row and between rows, read once in the constructor.
     */
    private final int horizontalSpacing;
    private final int verticalSpacing;

    /**
     * Row list from the latest onMeasure, read by onLayout. onLayout calls next() on it at once,
     * so a layout before any measure would throw NoSuchElementException on this empty initial
     * list.
     */
    private List<RowMeasurement> rows = Collections.emptyList();

    public RowLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.attrIdsPair);
        // Index 0 of the styleable array feeds horizontalSpacing and index 1 feeds
        // verticalSpacing. Each defaults to 5 pixels when the attribute is absent.
        horizontalSpacing = styledAttrs.getDimensionPixelSize(0, 5);
        verticalSpacing = styledAttrs.getDimensionPixelSize(1, 5);
        styledAttrs.recycle();
    }

    /**
     * Turns a child's layout width or height into a measure spec. MATCH_PARENT gets exactly the
     * available size, WRAP_CONTENT gets it as an upper bound (or no bound if the parent gave
     * none), and a fixed size gets exactly that size. Example: WRAP_CONTENT with 300 available
     * under EXACTLY becomes AT_MOST 300.
     */
    private int makeChildMeasureSpec(int layoutLength, int parentSize, int parentSizeMode)
    {
        if(layoutLength == LayoutParams.MATCH_PARENT)
        {
            return MeasureSpec.makeMeasureSpec(parentSize, MeasureSpec.EXACTLY);
        }
        else if(layoutLength == LayoutParams.WRAP_CONTENT)
        {
            return MeasureSpec.makeMeasureSpec(parentSize, parentSizeMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        }
        else
        {
            return MeasureSpec.makeMeasureSpec(layoutLength, MeasureSpec.EXACTLY);
        }
    }

    /**
     * GONE children take no space and are skipped in both passes. INVISIBLE children are still
     * measured and placed.
     */
    private List<View> getVisibleChildren()
    {
        List<View> viewList = new ArrayList<>();
        for(int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            if(view.getVisibility() != View.GONE)
            {
                viewList.add(view);
            }
        }
        return viewList;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        int layoutWidth = getMeasuredWidth();
        int rightBound = layoutWidth - getPaddingRight();

        int childLeft = getPaddingLeft();
        int childTop = getPaddingTop();

        Iterator<RowMeasurement> rowIt = rows.iterator();
        // The loop reads a row only for its maxHeight, when it leaves that row for the next line.
        RowMeasurement currentRow = rowIt.next();

        for(View child : getVisibleChildren())
        {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Layout redoes the wrap test on real positions. childLeft already holds the spacing
            // after the previous child. Example: width 200 with right padding 10 gives rightBound
            // 190, so a 50-wide child at left 150 ends at 200 and wraps.
            if(childLeft + childWidth > rightBound)
            {
                childLeft = getPaddingLeft();
                childTop = childTop + currentRow.getMaxHeight() + verticalSpacing;
                // If layout wraps more often than measure recorded, the last row is kept and its
                // height reused instead of throwing.
                if(rowIt.hasNext())
                {
                    currentRow = rowIt.next();
                }
            }

            child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
            // The next child's test includes this spacing, matching the sum used by wouldOverflow
            // during measuring.
            childLeft = childLeft + childWidth + horizontalSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Space left for children after padding. It is also the width limit given to each
        // RowMeasurement.
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - (getPaddingLeft() + getPaddingRight());
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - (getPaddingTop() + getPaddingBottom());

        // A fresh list is built on each pass and stored in the field only at the end, so onLayout
        // never sees a half-built set.
        List<RowMeasurement> rows = new ArrayList<>();

        // At least one row always exists, even with no visible children. onLayout's first next()
        // then succeeds, and the height is padding only.
        RowMeasurement currentRow = new RowMeasurement(availableWidth, widthMode);
        rows.add(currentRow);

        for(View child : getVisibleChildren())
        {
            LayoutParams childLayoutParams = child.getLayoutParams();

            int childWidthSpec = makeChildMeasureSpec(childLayoutParams.width, availableWidth, widthMode);
            int childHeightSpec = makeChildMeasureSpec(childLayoutParams.height, availableHeight, heightMode);

            // Each child is measured before the overflow check, since its measured width decides
            // which row it joins.
            child.measure(childWidthSpec, childHeightSpec);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if(currentRow.wouldOverflow(childWidth))
            {
                currentRow = new RowMeasurement(availableWidth, widthMode);
                rows.add(currentRow);
            }

            currentRow.addChild(childWidth, childHeight);
        }

        // Content height is the sum of row heights, with verticalSpacing only between rows. Width
        // is that of the widest row. Example: rows 20 and 30 tall with spacing 5 give 20+5+30 =
        // 55.
        int childHeight = 0;
        int maxWidth = 0;
        for(int i = 0; i < rows.size(); i++)
        {
            RowMeasurement row = rows.get(i);
            childHeight += row.getMaxHeight();

            if(i < rows.size() - 1)
            {
                childHeight += verticalSpacing;
            }

            maxWidth = Math.max(maxWidth, row.getUsedWidth());
        }

        // EXACTLY keeps the parent's size. AT_MOST and UNSPECIFIED both take content plus padding,
        // and the result is not clamped to an AT_MOST limit.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : getPaddingLeft() + maxWidth + getPaddingRight();
        int measuredHeight = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : getPaddingTop() + childHeight + getPaddingBottom();

        setMeasuredDimension(measuredWidth, measuredHeight);

        // Stored read-only, so onLayout cannot change the list it reads.
        this.rows = Collections.unmodifiableList(rows);
    }
}
