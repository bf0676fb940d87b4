/*
 * Linear layout manager whose smooth scrolls run at an adjustable speed. smoothScrollToPosition
 * builds a LinearSmoothScroller whose time per pixel is speedFactor divided by the screen density,
 * points it at the requested position and starts it. Changing speedFactor therefore changes how
 * fast later smooth scrolls move.
 */
package ps.intro.Avatar.ui;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SpeedyLinearLayoutManager extends LinearLayoutManager
{
    /**
     * Dividing by densityDpi makes this the milliseconds spent per inch of travel, so doubling it
     * doubles the duration of a scroll.
     */
    public float speedFactor = 25f; // Default = 25

    public SpeedyLinearLayoutManager(Context context)
    {
        super(context);
    }

    public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
    {
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext())
        {
            // Time per pixel; a larger factor makes the scroll slower
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics)
            {
                // For example, with densityDpi 420 and factor 25 this gives about 0.0595 ms per
                // pixel, so 2000 pixels take roughly 119 ms; a factor of 50 makes that about 238
                // ms.
                return speedFactor / displayMetrics.densityDpi;
            }

            // Only delegates to the superclass, which asks this layout manager for the scroll
            // direction.
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition)
            {
                return super.computeScrollVectorForPosition(targetPosition);
            }
        };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
