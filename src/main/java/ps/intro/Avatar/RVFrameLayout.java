/*
 * FrameLayout that ignores clearFocus while it has no parent, passing the call on only once it is
 * attached.
 */
package ps.intro.Avatar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RVFrameLayout extends FrameLayout  {
    public RVFrameLayout(Context context) {
        super(context);
    }

    public RVFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RVFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clearFocus() {
        // A detached view does nothing here instead of running the normal focus-clearing.
        if (getParent() != null) super.clearFocus();
    }
}
