/*
 * Grid layout manager that takes over directional focus when the default focus search fails. It
 * maps the key direction to a position offset, ±1 within a line or ±span across lines depending on
 * orientation, and keeps the current position when the move would leave the line or the list.
 */
package ps.intro.Avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ListLayoutManager extends GridLayoutManager {
    public ListLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * For ±1 moves, checks the column within the line: span 4, position 7 gives column 3, and 3 +
     * 1 = 4 is out of range. For other offsets, it checks position + direction against 0 and
     * getItemCount().
     */
    private boolean isOutOfRange(int position, int direction) {
        int span = getSpanCount();
        int newPos;
        if (Math.abs(direction) == 1) {
            int offset = position % span;
            newPos = offset + direction;
            return newPos < 0 || newPos >= span;
        } else {
            newPos = position + direction;
            return newPos < 0 || newPos >= getItemCount();
        }
    }

    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When super finds no view, null is returned; otherwise its result is replaced by the view
        // at the computed position, which is null if that position is not laid out.
        View view = super.onFocusSearchFailed(focused, direction, recycler, state);
        if (view == null) return null;
        int currentPos = getPosition(getFocusedChild());
        return findViewByPosition(getNextFocusIndex(currentPos, direction));
    }

    /**
     * Offset 0 for an unknown direction is never out of range, so the current position is
     * returned.
     */
    protected int getNextFocusIndex(int currentPos, int direction) {
        int nextFocusPos = currentPos;
        int offset = getDirectionOffset(direction);
        if (!isOutOfRange(currentPos, offset)) {
            nextFocusPos = currentPos + offset;
        }
        return nextFocusPos;
    }

    /**
     * A vertical grid moves ±1 left and right and ±span up and down; a horizontal grid swaps
     * these. Any other direction or orientation gives 0.
     */
    protected int getDirectionOffset(int direction) {
        int span = getSpanCount();
        int orientation = getOrientation();
        if (orientation == VERTICAL) {
            if (direction == View.FOCUS_LEFT) return -1;
            if (direction == View.FOCUS_UP) return -span;
            if (direction == View.FOCUS_RIGHT) return 1;
            return (direction == View.FOCUS_DOWN) ? span : 0;
        } else if (orientation == HORIZONTAL) {
            if (direction == View.FOCUS_LEFT) return -span;
            if (direction == View.FOCUS_UP) return -1;
            if (direction == View.FOCUS_RIGHT) return span;
            return (direction == View.FOCUS_DOWN) ? 1 : 0;
        }
        return 0;
    }
}
