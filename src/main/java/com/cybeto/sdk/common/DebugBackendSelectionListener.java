/*
 * Spinner listener for the external debug tools dialog. When the dialog marks a selection as the
 * user's own, it stores the chosen backend URL as an override. It then applies the URL by forcing
 * a configuration refresh, or asks for an app restart when no refresher is set, and shows the
 * resulting backend.
 */
package com.cybeto.sdk.common;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cybeto.sdk.common.util.Utils;

class DebugBackendSelectionListener implements AdapterView.OnItemSelectedListener {
    final ExternalDebugToolsDialog dialog;

    DebugBackendSelectionListener(ExternalDebugToolsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(dialog.userSelection) {
            Log.d(ExternalDebugToolsDialog.TAG, "Selected " + dialog.backendUrls.get(position));

            Utils.overrideBackendUrl(dialog.getContext(), dialog.backendUrls.get(position));

            if(dialog.configRefresher != null) {
                dialog.configRefresher.forceRefresheConfiguration(new ForceConfigRefreshOverridingDialog(this));
            } else {
                Toast.makeText(dialog.getContext(), "In order for the changes to take effect, please restart the app", Toast.LENGTH_SHORT).show();
            }

            dialog.connectionText.setText("Connected to: " + Utils.getBackendUrl(dialog.getContext(),
                    "https://initial.backend.example",
                    "https://default.backend.example", 0));
        }

        // The flag is cleared after every callback, so a later selection is acted on only if
        // userSelection is set true again first.
        dialog.userSelection = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
