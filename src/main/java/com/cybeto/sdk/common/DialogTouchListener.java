/*
 * Sets the debug tools dialog's userSelection flag on any touch, and returns false so the touched
 * view still handles the event.
 */
package com.cybeto.sdk.common;

import android.view.MotionEvent;
import android.view.View;

class DialogTouchListener implements View.OnTouchListener {

    final ExternalDebugToolsDialog dialog;

    DialogTouchListener(ExternalDebugToolsDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        dialog.userSelection = true;
        return false;
    }
}
