/*
 * Shows a one-button message dialog themed from a TermsUIConfig, with its layout and views found
 * by resource name at runtime. The constructor inflates and sets the layout, and onCreate applies
 * the theme. setMessage and setPositiveButton fill in the text and the button label. The views
 * exist from construction onward, so these setters can run before the dialog is shown.
 */
package com.velteno.libterms.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velteno.libterms.TermsUIConfig;
import com.velteno.libterms.utils.GraphicsUtils;

/**
 * Every layout and view is looked up by name in the given package, so that package must define
 * "info_dialog" and the velteno_dialog* ids.
 */
public class InfoDialog extends Dialog {

    /**
     * Each null entry in the config leaves the layout's own colour or background in place.
     */
    private final TermsUIConfig uiConfig;
    private final String packageName;

    public InfoDialog(Context context, int theme, TermsUIConfig uiConfig, String packageName) {
        super(context, theme);

        this.uiConfig = uiConfig;
        this.packageName = packageName;

        // getIdentifier returns 0 when the package has no such layout, and the inflation then
        // fails.
        int layoutId = context.getResources().getIdentifier("info_dialog", "layout", packageName);
        final View layout = View.inflate(context, layoutId, null);
        setContentView(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
    }

    public void applyTheme() {
        // The transparent window background means only the layout's own background is visible
        // behind the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Button theme
        Button acceptButton = (Button) findViewById(getContext().getResources().getIdentifier("velteno_dialogAcceptButton", "id", packageName));
        if (uiConfig.acceptButtonTextColor != null) {
            acceptButton.setTextColor(uiConfig.acceptButtonTextColor.intValue());
        }
        if (uiConfig.acceptButtonBackgroundImage != null) {
            // GraphicsUtils builds the drawable from the image resource id and applies it.
            StateListDrawable stateListDrawable = GraphicsUtils.createStateListDrawableForButtonUsingResource(getContext(), uiConfig.acceptButtonBackgroundImage);
            GraphicsUtils.setBackground(acceptButton, stateListDrawable);
        }

        // Text theme
        if (uiConfig.labelColor != null) {
            TextView tv = (TextView) findViewById(getContext().getResources().getIdentifier("velteno_dialogMessage", "id", packageName));
            tv.setTextColor(uiConfig.labelColor.intValue());
        }

        // Activity theme
        if (uiConfig.activityBackgroundImage != null) {
            // Sets the image resource as the background of the view with id velteno_dialog.
            findViewById(getContext().getResources().getIdentifier("velteno_dialog", "id", packageName)).setBackgroundResource(uiConfig.activityBackgroundImage);
        }
    }

    public void setMessage(CharSequence message) {
        TextView tv = (TextView) findViewById(getContext().getResources().getIdentifier("velteno_dialogMessage", "id", packageName));
        tv.setText(message);
    }

    public void setPositiveButton(String text) {
        Button acceptButton = (Button) findViewById(getContext().getResources().getIdentifier("velteno_dialogAcceptButton", "id", packageName));

        // The button is made visible here, whatever visibility the layout gives it.
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setText(text);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only closes the dialog and reports nothing back to the caller.
                InfoDialog.this.dismiss();
            }
        });
    }

}
