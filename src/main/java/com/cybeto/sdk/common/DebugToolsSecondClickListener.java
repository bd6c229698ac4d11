/*
 * Click listener that holds the external debug tools dialog; its onClick body is empty.
 */
package com.cybeto.sdk.common;

import android.view.View;

class DebugToolsSecondClickListener implements View.OnClickListener {
    final ExternalDebugToolsDialog dialog;

    DebugToolsSecondClickListener(ExternalDebugToolsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
    }
}
