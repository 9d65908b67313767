/*
 * Shows the terms screen for the check that TermsFactory currently holds, closing at once if there
 * is none. Layout, view ids and strings are found by name in the check's resource package and
 * themed from the UI config carried in the intent as an integer list. On accept it checks the
 * typed age when the age gate is on, passes the answer to TermsImpl.userAnswered, and finishes or
 * shows a refusal dialog that finishes the screen when dismissed.
 */
package com.velteno.libterms;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velteno.libterms.ui.InfoDialog;
import com.velteno.libterms.utils.GraphicsUtils;
import com.velteno.libterms.utils.LocalisationResourceUtils;

import java.util.ArrayList;

/**
 * The terms / age gate screen: the accept label with its links, the age entry and the accept
 * button. Layout, views and strings are looked up by name in the resource package.
 */
public class TermsActivity extends Activity
{
	private static final String logTag = "Terms";

	private TermsImpl terms;
	private TermsUIConfig uiConfig;
	private String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without a check there is nothing to record an answer into, so the screen closes before
		// touching any views.
		terms = TermsFactory.getCurrent();
		if (terms == null)
		{
			Log.e(logTag, "No terms instance, closing the terms screen");
			finish();
			return;
		}

		ArrayList<Integer> uiConfigList = getIntent().getIntegerArrayListExtra(TermsImpl.EXTRA_UI_CONFIG);
		// A missing extra falls back to a new default TermsUIConfig.
		uiConfig = uiConfigList != null ? TermsUIConfig.uiConfigFromList(uiConfigList) : new TermsUIConfig();
		// Must be set before the first resourceId call, since every lookup resolves names in this
		// package.
		packageName = terms.getResourcePackageName();

		setContentView(resourceId("terms_activity", "layout"));

		TextView acceptLabel = (TextView) findViewById(resourceId("velteno_termsAcceptLabel", "id"));
		String termsString = LocalisationResourceUtils.getTermsString(terms.getTermsConfig(), this, packageName);
		// A null terms string shows as empty text.
		acceptLabel.setText(Html.fromHtml(termsString != null ? termsString : ""));
		acceptLabel.setMovementMethod(LinkMovementMethod.getInstance());

		if (!terms.isAgeGateRequired())
		{
			findViewById(resourceId("velteno_termsAgeEditText", "id")).setVisibility(View.GONE);
		}

		findViewById(resourceId("velteno_termsAcceptButton", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				accept();
			}
		});

		applyTheme();
	}

	private void accept()
	{
		// Stays 0 without age gate; TermsImpl.userAnswered then ignores it and stores 0.
		int age = 0;
		if (terms.isAgeGateRequired())
		{
			String ageText = ((EditText) findViewById(resourceId("velteno_termsAgeEditText", "id"))).getText().toString().trim();
			if (ageText.length() == 0)
			{
				showInfo("velteno_ageEmptyMessage", false);
				return;
			}
			try {
				age = Integer.parseInt(ageText);
			} catch (NumberFormatException e) {
				// Non-numeric text or a value too large for int becomes -1, so the range check
				// below rejects it, e.g. "abc" gives -1 and the invalid message.
				age = -1;
			}
			// Only 1 to 120 is accepted; an empty field got its own message above. Rejected input
			// keeps the screen open and records nothing.
			if (age < 1 || age > 120)
			{
				showInfo("velteno_ageInvalidMessage", false);
				return;
			}
		}

		// Records the answer and notifies the listener, then reports whether the age met the
		// requirement; a refused age still counts as answered.
		if (terms.userAnswered(age))
		{
			finish();
		} else {
			showInfo("velteno_ageRefusedMessage", true);
		}
	}

	private void showInfo(String messageName, final boolean finishOnDismiss)
	{
		InfoDialog dialog = new InfoDialog(this, android.R.style.Theme_Dialog, uiConfig, packageName);
		dialog.setMessage(getString(resourceId(messageName, "string")));
		dialog.setPositiveButton(getString(resourceId("velteno_dialogOk", "string")));
		if (finishOnDismiss)
		{
			// Not cancellable, so the dialog is left through its button, and dismissing it closes
			// this screen.
			dialog.setCancelable(false);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					finish();
				}
			});
		}
		dialog.show();
	}

	private void applyTheme()
	{
		setTextColor("velteno_termsIntroTitle", uiConfig.introTitleColor);
		setTextColor("velteno_termsIntroText", uiConfig.introTextColor);
		setTextColor("velteno_termsAcceptLabel", uiConfig.labelColor);
		setTextColor("velteno_termsAgeEditText", uiConfig.ageEditTextColor);
		setTextColor("velteno_termsAcceptButton", uiConfig.acceptButtonTextColor);
		if (uiConfig.linkTextColor != null)
		{
			((TextView) findViewById(resourceId("velteno_termsAcceptLabel", "id"))).setLinkTextColor(uiConfig.linkTextColor.intValue());
		}
		if (uiConfig.acceptButtonBackgroundImage != null)
		{
			Button acceptButton = (Button) findViewById(resourceId("velteno_termsAcceptButton", "id"));
			GraphicsUtils.setBackground(acceptButton, GraphicsUtils.createStateListDrawableForButtonUsingResource(this, uiConfig.acceptButtonBackgroundImage));
		}
		if (uiConfig.ageEditTextBackgroundImage != null)
		{
			findViewById(resourceId("velteno_termsAgeEditText", "id")).setBackgroundResource(uiConfig.ageEditTextBackgroundImage);
		}
		if (uiConfig.activityBackgroundImage != null)
		{
			findViewById(resourceId("velteno_terms", "id")).setBackgroundResource(uiConfig.activityBackgroundImage);
		}
	}

	private void setTextColor(String viewName, Integer color)
	{
		if (color != null)
		{
			((TextView) findViewById(resourceId(viewName, "id"))).setTextColor(color.intValue());
		}
	}

	private int resourceId(String name, String type)
	{
		// Returns 0 when no resource of that name and type exists in the package.
		return getResources().getIdentifier(name, type, packageName);
	}
}
