/*
 * Keeps a reference to the debug tools dialog but does nothing when a compound button is toggled,
 * because onCheckedChanged has an empty body.
 */
package com.cybeto.sdk.common;

import android.widget.CompoundButton;

class DialogCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ExternalDebugToolsDialog dialog;

    DialogCheckedChangeListener(ExternalDebugToolsDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }
}
