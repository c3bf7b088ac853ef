package org.fenrito.fieldguide;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * A FrameLayout on a black background. The shown child is whichever is in front, or the one
 * setDisplayedChild made the only visible child.
 */
public class Swapper {

    int current_child = 0;
    public FrameLayout layout;
    public Animation in_animation;
    public Animation out_animation;

    public Swapper () {
        layout = new FrameLayout(Util.activity);
        layout.setBackgroundColor (Color.BLACK);
    }

    public void addView(View view) {
        layout.addView(view);
    }

    public void addView(View view, int pos) {
        layout.addView(view, pos);
    }

    /**
     * Layout and redraw are requested after reordering so the new front child is drawn.
     */
    public void bringChildToFront(View view) {
        layout.bringChildToFront(view);

        layout.requestLayout();
        layout.invalidate();
    }

    /**
     * The index wraps. With 3 children, 3 becomes 0 and -1 becomes 2.
     */
    public void setDisplayedChild(int index) {

        current_child = index;
        if (current_child >= layout.getChildCount())
            current_child = 0;
        else if (current_child < 0)
            current_child = layout.getChildCount() - 1;

        // Children keep their order, so the indices stay put; only the chosen one is visible.
        for (int i = 0; i < layout.getChildCount(); i++)
            layout.getChildAt(i).setVisibility(i == current_child ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * This class only stores the animations and never plays them.
     */
    public void setInAnimation (Animation anim) {
        in_animation = anim;
    }

    public void setOutAnimation (Animation anim) {
        out_animation = anim;
    }

    public int indexOfChild(View child) {
        return layout.indexOfChild(child);
    }

    public void removeView (View v) {
        layout.removeView(v);
    }

    public void removeViewAt (int pos) {
        layout.removeViewAt(pos);
    }
}
