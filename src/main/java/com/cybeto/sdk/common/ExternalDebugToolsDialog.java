package com.cybeto.sdk.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybeto.sdk.common.util.Utils;

import java.util.List;

/**
 * Debug tools: shows the backend in use and lets the user pick another one, after which the
 * configuration is refreshed through the given refresher (or a restart is asked for).
 */
public class ExternalDebugToolsDialog extends Dialog {

    static final String TAG = ExternalDebugToolsDialog.class.getName();

    final List<String> backendUrls;

    final ConfigRefresher configRefresher;

    /**
     * Built in onCreate, so it is null until the dialog is first shown.
     */
    TextView connectionText;

    /**
     * Set when the user touches the backend spinner, so that only a user's pick changes the
     * backend.
     */
    boolean userSelection;

    /**
     * @param configRefresher refreshes the configuration after a new backend is picked; may be null.
     */
    public ExternalDebugToolsDialog(Context context, List<String> backendUrls, ConfigRefresher configRefresher) {
        // configRefresher may be null. backendUrls is kept as given and fills the spinner in its
        // order.
        super(context);
        this.backendUrls = backendUrls;
        this.configRefresher = configRefresher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        connectionText = new TextView(context);
        connectionText.setText("Connected to: " + Utils.getBackendUrl(context,
                "https://initial.backend.example", "https://default.backend.example", 0));
        layout.addView(connectionText);

        Spinner backends = new Spinner(context);
        // A selected position is an index into backendUrls.
        backends.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, backendUrls));
        // Spinner also reports the selection it starts with. The touch listener is what marks a
        // later selection as the user's pick.
        backends.setOnItemSelectedListener(new DebugBackendSelectionListener(this));
        // Touching the spinner is what sets userSelection.
        backends.setOnTouchListener(new DialogTouchListener(this));
        layout.addView(backends);

        CheckBox checkBox = new CheckBox(context);
        checkBox.setOnCheckedChangeListener(new DialogCheckedChangeListener(this));
        layout.addView(checkBox);

        layout.addView(button("First", new DebugToolsFirstClickListener(this)));
        layout.addView(button("Second", new DebugToolsSecondClickListener(this)));
        layout.addView(button("Third", new DebugToolsThirdClickListener(this)));

        // Views exist only after onCreate, i.e. once the dialog has been shown.
        setContentView(layout);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
