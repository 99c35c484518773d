/*
 * Connects an external service through a web flow. onCreate shows an AuthView with its progress
 * bar and posts the intent's service and redirect_uri to /me/connections. ConnectionCallback loads
 * the returned authorize_url into the web view and installs PageClient. PageClient ends the flow
 * when the page navigates to an x-galvera URL, finishing with 2 for success=1 and with 1
 * otherwise; errors finish with 1, and the top bar's back button finishes with 0.
 */
package com.galvera.Galvera.view.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.Galvera.communication.StringCallback;
import com.galvera.Galvera.communication.http.ApiCallback;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.abtest.PreferenceStore;
import com.galvera.Galvera.communication.prefetch.ResourceInterceptor;
import com.galvera.Galvera.config.EnvironmentConfig;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.view.BaseActivity;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.UrlRouter;
import com.galvera.Galvera.view.ViewUtils;
import com.galvera.Galvera.view.WebViewHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectActivity extends BaseActivity {
	private RelativeLayout rootLayout = null;
	/**
	 * Created in onCreate and cleared in onDestroy; ConnectionCallback checks it before touching
	 * the web view.
	 */
	AuthView view = null;
	/**
	 * While false, every finished page load hides the progress bar.
	 */
	boolean pageReady = false;
	
	/**
	 * Handles the /me/connections response: it either loads the returned authorize URL or ends the
	 * activity with result 1.
	 */
	static final class ConnectionCallback implements ApiCallback {
		final ConnectActivity activity;
		
		ConnectionCallback(ConnectActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public final void onProgress(long value) {
		}

		@Override
		public final void onError(java.lang.Exception ex) {
			ex.printStackTrace();
			
			Bundle res = new Bundle();
			
			res.putString("error", ex.getMessage());
			
			activity.finishWithResult(1, res);
		}

		@Override
		public final void onSuccess(Object data) {
			// A screen the user already left has no view to load the page into.
			if (activity.view == null) {
				return;
			}
			// The success data is expected to be a JSON object; another type fails at this cast.
			JSONObject json = (JSONObject)data;
			if (!json.has("authorize_url")) {
				Bundle res = new Bundle();
				
				res.putString("error", "No authorize_url received");
				
				activity.finishWithResult(1, res);
				
				return;
			}
			
			try {
				// PageClient is installed only once the authorize URL is known, so its hooks cover
				// that page and the navigations that follow it.
				activity.view.webView.setWebViewClient(new PageClient(activity));
				activity.view.webView.setMode(GalveraWebView.WebViewMode.AUTH);
				activity.view.webView.loadUrl(json.getString("authorize_url"));
			} catch (JSONException e) {
				e.printStackTrace();
			
				Bundle res = new Bundle();
				
				res.putString("error", e.getMessage());
				
				activity.finishWithResult(1, res);
			}
		}
	}
	
	/**
	 * Unlike the sign-in client, this one extends the plain WebViewClient and injects no bridge
	 * script.
	 */
	static final class PageClient extends WebViewClient {
		final ConnectActivity activity;
		
		PageClient(ConnectActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onPageFinished(android.webkit.WebView web, java.lang.String url) {
			WebViewHelper.configure(web);
			
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				activity.view.webView.evaluate(GalveraWebViewInputExtensions.DATE_PICKER_JS_SNIPPET);
			}
			
			if (DeviceInfo.isPhoneSized()) {
				if (PreferenceStore.getTestAlternative("native_inputs").equalsIgnoreCase("on")) {
					activity.view.webView.evaluate(GalveraWebViewInputExtensions.textInputJsSnippet(activity.getResources().getString(R.string.galvera_done_text)));
				}
			}
			
			// onPageStarted shows the progress bar and this hides it, so the bar covers each load.
			if (!activity.pageReady) {
				activity.view.hideProgress();
			}
			
			super.onPageFinished(web, url);
		}

		@Override
		public final void onPageStarted(WebView web, String url, Bitmap favicon) {
			WebViewHelper.configure(web);
			activity.view.showProgress();
			super.onPageStarted(web, url, favicon);
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return ResourceInterceptor.intercept(url);
		}

		@Override
		public final boolean shouldOverrideUrlLoading(android.webkit.WebView web, java.lang.String url) {
			if (url == null) {
				return false;
			}
			
			Uri uri = null;
			
			// A parse failure leaves uri null, so the URL skips the scheme check and falls through
			// to the legal-link test.
			try {
				uri = Uri.parse(url);
			} catch (NullPointerException e) {}
			
			// The service redirects back to the x-galvera scheme once the connection is done
			if (uri != null) {
				// Any x-galvera URL ends the flow and is never loaded; only success=1 counts as
				// success, and a missing or other value gives result 1.
				if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("x-galvera")) {
					Bundle bundle = new Bundle();
					
					String success = uri.getQueryParameter("success");
					if (success != null && success.equalsIgnoreCase("1")) {
						activity.finishWithResult(2, bundle);
					} else {
						bundle.putString("error", "success != 0");
						activity.finishWithResult(1, bundle);
					}

					return true;
				}
			}
			
			// Privacy-policy and terms links open in a separate activity, and the connect page
			// stays where it is.
			if (url.indexOf(EnvironmentConfig.getConfigValue("kGalveraPrivacyPolicyURLKey")) == 0 || url.indexOf(EnvironmentConfig.getConfigValue("kGalveraTosURLKey")) == 0) {
				UrlRouter.open(url, UrlRouter.OpenMode.NEW_ACTIVITY, true, false, new ActivityResultCallback() {
					@Override
					public final void onResult(int resultCode, Intent data, Bundle extras) {}
				});

				return true;
			}
			
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (DeviceInfo.isPhoneSized()) {
			setTheme(android.R.style.Theme_NoTitleBar);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		rootLayout = new RelativeLayout(this);
		ViewUtils.setBackground(rootLayout, new ColorDrawable(Color.TRANSPARENT));
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {}
		});
		addContentView(rootLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// The view is built before the request is sent, so ConnectionCallback has a web view to
		// load the authorize page into.
		if (view == null) {
			view = new AuthView(this);
			
			// Only the back handler is set here; the top bar keeps its default config.
			view.topBar.onBackClick = new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					finishWithResult(0, new Bundle());
				}
			};
			
			view.rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			rootLayout.addView(view.rootView);
			view.rootView.bringToFront();
		}

		// org.json's put drops the key when the value is null, so a missing intent extra leaves
		// that field out of the body.
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("service", getIntent().getStringExtra("service"));
			jsonObject.put("redirect_uri", getIntent().getStringExtra("redirect_uri"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The progress bar stays visible from here until the first authorize page finishes
		// loading.
		view.showProgress();
		
		ApiClient.request(ApiClient.HttpMethod.POST, "/me/connections", jsonObject, new ConnectionCallback(this));
	}
	
	@Override
	protected void onDestroy() {
		// No bridge was registered on this web view, so teardown only detaches the views and
		// destroys the web view.
		ViewUtils.detach(view.rootView);
		ViewUtils.detach(rootLayout);
		
		if (view != null && view.webView != null)
		{
			view.webView.destroy();
		}

		view = null;
		
		rootLayout.setOnClickListener(null);
		rootLayout = null;
		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Let the page handle back first; navigate or close only when it asks for it
				if (view != null && view.webView != null) {
					// Without a top bar config, the page's goBack function is always asked first,
					// with the same 'true'/'false' mapping as the sign-in screen.
					view.webView.evaluate("(function () { try { return goBack() || false; } catch(e) { return true;} })() ? 'true' : 'false'", new StringCallback() {
						@Override
						public final void onResult(String result) {
							if (result.equalsIgnoreCase("true")) {
								runOnUiThread(new Runnable() {
									@Override
									public final void run() {
										if (view.webView.canGoBack()) {
											view.webView.goBack();
										} else {
											finish();
										}
									}
								});
							}
						}
					});
				}
				return true;
			default:
		}
		
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
