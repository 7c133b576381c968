/*
 * Shows the tenant's reset-password page in a WebView under a toolbar, with JavaScript, zoom
 * controls and page-width layout enabled. onCreate inflates the layout and sets up the toolbar,
 * then init configures the WebView and loads the URL that TenantUIManager supplies. The inner
 * WebViewController handles navigation: mailto links become a send-mail Intent, and every other
 * URL loads in the same view. It also shows a blocking spinner from page start to page finish
 * through the outer loader field. After each load it posts a delayed focus event to the toolbar
 * title for accessibility.
 */
package com.telraria.magicbox.authentication.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.telraria.magicbox.R;
import com.telraria.magicbox.authentication.managers.TenantUIManager;
import com.telraria.magicbox.common.activity.BaseActivity;
import com.telraria.magicbox.home.interfaces.PrivacyPolicyJSInterface;

public class ResetPasswordWebView extends BaseActivity {

	//************************ Variables *********************************

	public WebView privacyPolicyWebView;
	private ProgressDialog loader;

	private TextView title;
	private ImageButton toolbar_back;

	//************************ Methods************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		setupToolbar(getResources().getString(R.string.title_activity_forgot_password), true);
		// init must run after setContentView, since it looks up views in the inflated layout.
		init();
	}

	public void init() {
                Toolbar toolbar = findViewById(R.id.toolbar);
                // The back button is looked for at child index 0, then at index 1; if neither
                // holds an AppCompatImageButton, no description is set.
                if (toolbar.getChildAt(0) instanceof AppCompatImageButton) {
                    ((AppCompatImageButton)toolbar.getChildAt(0)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                } else {
                    if (toolbar.getChildAt(1) instanceof AppCompatImageButton)
                        ((AppCompatImageButton)toolbar.getChildAt(1)).setContentDescription(getResources().getString(R.string.ACCESSIBILITY_LIBRARY_BACK_BTN_HINT));
                }
		privacyPolicyWebView = findViewById(R.id.privacyPolicyWebView);
		privacyPolicyWebView.getSettings().setJavaScriptEnabled(true);
		// The client is attached before loadUrl, so the first page's start and finish callbacks
		// show and hide the loader.
		privacyPolicyWebView.setWebViewClient(new WebViewController(this));
		privacyPolicyWebView.getSettings().setLoadWithOverviewMode(true);
		privacyPolicyWebView.getSettings().setUseWideViewPort(true);
		privacyPolicyWebView.getSettings().setBuiltInZoomControls(true);
		privacyPolicyWebView.loadUrl(TenantUIManager.getInstance().getResetPasswordURL());
		privacyPolicyWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Exposes the PrivacyPolicyJSInterface instance to page scripts under the name
		// JS_INTERFACE.
		privacyPolicyWebView.addJavascriptInterface(new PrivacyPolicyJSInterface(this), "JS_INTERFACE");

		// Returning true consumes every long press, which suppresses the WebView's default
		// long-press handling such as text selection.
		privacyPolicyWebView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override public boolean onLongClick(View view) {
				return true;
			}
		});

	}

	/**
	 * Declared as an inner, non-static class so it can reach the activity's loader field and
	 * findViewById.
	 */
	public class WebViewController extends WebViewClient {

		private Activity mActivity;

		public WebViewController(Activity activity) {
			mActivity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			if (urlStr.startsWith("mailto:")) {
				if (mActivity != null) {
					MailTo mt = MailTo.parse(urlStr);
					newEmailIntent(mActivity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					view.reload();
					return true;
				}
			} else {
				view.loadUrl(urlStr);
			}
			return true;
		}

		/**
		 * Method to open Mail intent.
		 */
		private void newEmailIntent(Activity context, String address, String subject, String body, String cc) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, body);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
			// A missing cc is passed as a null extra rather than as an empty array.
			intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});

			// If no app can handle the send action, a long toast is shown instead of the exception
			// propagating.
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(mActivity, mActivity.getString(R.string.gmail_not_install_message), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			showProgressDialog();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			hideProgressDialog();
			try {
				Toolbar toolbar = findViewById(R.id.toolbar);
				// The 500 ms delay lets the load settle before the title text view, at child index
				// 0 or 1, sends a view-focused accessibility event so screen readers announce it.
				Runnable commitAccessibilityTask = new Runnable() {
					@Override
					public void run() {
						if (toolbar.getChildAt(0) instanceof AppCompatTextView) {
							((AppCompatTextView)toolbar.getChildAt(0)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
						} else {
							if (toolbar.getChildAt(1) instanceof AppCompatTextView)
								((AppCompatTextView)toolbar.getChildAt(1)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
						}
					}
				};

				// An exception while finding the toolbar or posting the task is printed rather
				// than propagated out of the callback.
				toolbar.postDelayed(commitAccessibilityTask, 500);}catch (Exception pEx){
				pEx.printStackTrace();
			}

		}

		//************************* Progress Dialog Handling *******************************************

		/**
		 * Hide progress dialog
		 */
		private void hideProgressDialog() {

			// The dialog is dismissed only if it is still showing, then the field is cleared so a
			// repeat call does nothing.
			if (loader != null) {
				if(loader.isShowing()) {
					loader.dismiss();
				}
				loader = null;
			}
		}

		/**
		 * Open progress dialog
		 */
		private void showProgressDialog() {
			// Any previous loader is dismissed first, so two page starts in a row leave only one
			// dialog on screen.
			hideProgressDialog();
			loader = new ProgressDialog(mActivity, R.style.LoaderOnlyTheme);
			// Not cancelable, so the back key cannot close it; it stays until onPageFinished or
			// the next onPageStarted hides it.
			loader.setCancelable(false);
			loader.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loader.show();
		}
	}

}
