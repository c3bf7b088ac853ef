/*
 * Text field that takes a back key press while the soft keyboard is up and uses it to close the
 * pager's search text.
 */
package org.fenrito.fieldguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackEditText extends EditText {

    public BackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Util.master.pager.hide_searchText();
            // Returning true consumes the event, so the keyboard never receives this back press.
            return true;
        } else {
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
