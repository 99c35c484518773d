/*
 * Runs an OAuth authorization-code sign-in inside a web view. onCreate builds the authorization
 * URL from the intent's client_id and redirect_uri, sets up the top bar, JsBridge and PageClient,
 * then loads the page. PageClient watches each navigation; a URL starting with the redirect URI
 * has its code posted with the client credentials to the access-token URL. TokenCallback turns the
 * response into an AuthInfo, saves it through PreferenceStore and finishes with result 2; failures
 * finish with 1 and an "error" string. The bridge callbacks let the page change the top bar title
 * and back behaviour, which onKeyDown reads when the back key is pressed.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galvera.Galvera.R;
import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.communication.AuthListener;
import com.galvera.Galvera.communication.GalveraWebViewClient;
import com.galvera.Galvera.communication.GalveraWebViewInputExtensions;
import com.galvera.Galvera.communication.JsBridge;
import com.galvera.Galvera.communication.StringCallback;
import com.galvera.Galvera.communication.http.ApiCallback;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.communication.abtest.PreferenceStore;
import com.galvera.Galvera.communication.prefetch.ResourceInterceptor;
import com.galvera.Galvera.communication.upload.UploadManager;
import com.galvera.Galvera.config.EnvironmentConfig;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.model.TopBarConfig;
import com.galvera.Galvera.view.BaseActivity;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.UrlRouter;
import com.galvera.Galvera.view.ViewUtils;
import com.galvera.Galvera.view.WebViewHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AuthActivity extends BaseActivity implements JsBridge.JsBridgeListener, AuthListener {
	/**
	 * Receives the token endpoint's answer; each of its error and success paths ends the activity
	 * through finishWithResult, so one exchange yields one result.
	 */
	static final class TokenCallback implements ApiCallback {
		final AuthActivity activity;
		
		TokenCallback(AuthActivity activity) {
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
			// The body may come back as a JSON object or a JSON array, and each has its own
			// deserialize overload; any other type leaves auth null and is reported as an invalid
			// response.
			AuthInfo auth = null;
			
			if (data instanceof JSONObject) {
				auth = AuthInfo.deserialize((JSONObject)data);
			} else if (data instanceof org.json.JSONArray) {
				auth = AuthInfo.deserialize((org.json.JSONArray)data);
			}
			
			if (auth == null) {
				Bundle res = new Bundle();
				
				res.putString("error", "invalid OAuth access token response");
				
				activity.finishWithResult(1, res);
				
				return;
			}
			
			// The auth is saved before finishing, so it is already stored when the result reaches
			// the caller.
			PreferenceStore.setAuth(activity, auth);
			
			Bundle res = new Bundle();
			
			// A null Boolean counts as false, so a flag is 1 only when explicitly true; for
			// example, isRevoked null gives revoked 0.
			res.putInt("revoked", (auth.isRevoked == null || !auth.isRevoked) ? 0 : 1);
			res.putInt("expired", (auth.isExpired == null || !auth.isExpired) ? 0 : 1);
			res.putString("data", auth.json.toString());
			
			activity.finishWithResult(2, res);
		}
	}
	
	/**
	 * Hooks the auth page's load events to inject scripts, and catches the redirect and legal-page
	 * navigations before the web view follows them.
	 */
	static final class PageClient extends GalveraWebViewClient {
		final AuthActivity activity;
		
		PageClient(AuthActivity activity) {
			this.activity = activity;
		}
		
		@Override
		public final void onPageFinished(WebView web, String url) {
			WebViewHelper.configure(web);
			
			// The date-picker script is injected only on API level 18 (JELLY_BEAN_MR2) and below.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				activity.view.webView.evaluate(GalveraWebViewInputExtensions.DATE_PICKER_JS_SNIPPET);
			}

			// The bridge script is evaluated again after every finished load, because each new
			// page starts without it.
			activity.view.webView.evaluate(activity.jsBridge.initScript);
						
			if (DeviceInfo.isPhoneSized()) {
				// Native text inputs are injected only on phone-sized devices whose
				// "native_inputs" test alternative is "on", compared ignoring case.
				if (PreferenceStore.getTestAlternative("native_inputs").equalsIgnoreCase("on")) {
					activity.view.webView.evaluate(GalveraWebViewInputExtensions.textInputJsSnippet(activity.getResources().getString(R.string.galvera_done_text)));
				}
			}
			
			super.onPageFinished(web, url);
		}
		
		@Override
		public final void onPageStarted(WebView web, String url, Bitmap favicon) {
			WebViewHelper.configure(web);
			// view can be null here, because onDestroy clears it while page events can still
			// arrive.
			if (activity.view != null) {
				activity.view.hideProgress();
			}
			super.onPageStarted(web, url, favicon);
		}
		
		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Every resource request is offered to ResourceInterceptor; a null return lets the web
			// view fetch it normally.
			return ResourceInterceptor.intercept(url);
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView web, String url) {
			if (url == null) {
				return false;
			}
			
			// A load of the redirect URI carries the authorization code to exchange for a token
			Intent intent = activity.getIntent();
			if (intent != null && intent.hasExtra("redirect_uri")) {
				String redirectUri = intent.getStringExtra("redirect_uri");
				// indexOf == 0 is a prefix test, so the redirect URI followed by a query string
				// still matches.
				if (redirectUri != null && url.indexOf(redirectUri) == 0) {
					Uri uri = null;
					
					try {
						uri = Uri.parse(url);
					} catch (NullPointerException e) {
						return false;
					}
					
					String code = uri.getQueryParameter("code");
					
					// Without a code the flow ends with result 1, and returning true keeps the web
					// view from loading the redirect target.
					if (code == null) {
						Bundle res = new Bundle();
						
						res.putString("error", "no code returned");
						
						activity.finishWithResult(1, res);
						
						return true;
					}

					// The token request is form-encoded; if encoding fails, data stays null and
					// the request is still sent.
					UrlEncodedFormEntity data = null;
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair("client_id", activity.getIntent().getStringExtra("client_id")));
					params.add(new BasicNameValuePair("client_secret", activity.getIntent().getStringExtra("client_secret")));
					params.add(new BasicNameValuePair("grant_type", "authorization_code"));
					params.add(new BasicNameValuePair("redirect_uri", activity.getIntent().getStringExtra("redirect_uri")));
					params.add(new BasicNameValuePair("code", code));
					
					try {
						data = new UrlEncodedFormEntity(params);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					// Returning true right after the call leaves the current page in place while
					// TokenCallback waits for the response and then finishes the activity.
					ApiClient.request(ApiClient.HttpMethod.POST, EnvironmentConfig.getConfigValue("kGalveraAccessTokenURLKey"), data, new TokenCallback(activity));
					
					return true;
				}
			}
			
			// Privacy-policy and terms links open in a separate activity through UrlRouter and
			// ignore its result, so the sign-in page is never navigated away.
			if (url.indexOf(EnvironmentConfig.getConfigValue("kGalveraPrivacyPolicyURLKey")) == 0 || url.indexOf(EnvironmentConfig.getConfigValue("kGalveraTosURLKey")) == 0) {
				UrlRouter.open(url, UrlRouter.OpenMode.NEW_ACTIVITY, true, false, new ActivityResultCallback() {
					@Override
					public final void onResult(int resultCode, Intent data, Bundle extras) {}
				});

				return true;
			}
			
			// Any other URL loads in the web view as usual.
			return false;
		}
	}
	
	private RelativeLayout rootLayout = null;
	private AuthView view = null;
	/**
	 * Shared by onCreate, onTitle, onTopBarConfig and onKeyDown; its customBackButton flag picks
	 * the JS function that onKeyDown calls.
	 */
	private TopBarConfig topBarConfig = null;
	private JsBridge jsBridge = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Phone-sized devices get a no-title theme; on other devices the title bar is removed
		// through a window feature.
		if (DeviceInfo.isPhoneSized()) {
			setTheme(android.R.style.Theme_NoTitleBar);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		rootLayout = new RelativeLayout(this);
		ViewUtils.setBackground(rootLayout, new ColorDrawable(Color.TRANSPARENT));
		// An empty click listener makes the layout clickable, so taps on it are consumed rather
		// than passed to views underneath.
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {}
		});
		addContentView(rootLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		if (view == null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("response_type", "code");
			params.put("client_id", getIntent().getStringExtra("client_id"));
			params.put("redirect_uri", getIntent().getStringExtra("redirect_uri"));
			params.put("epkey", "html");
			
			String authUrl = ApiClient.buildUrl(EnvironmentConfig.getConfigValue("kGalveraAuthURLKey"), params);
			
			if (topBarConfig == null) {
				topBarConfig = new TopBarConfig(null);
			}
			
			// The bar shows the app name as a label with a close button and no back button until
			// the page sends its own config.
			topBarConfig.titleMode = TopBarConfig.TitleMode.LABEL;
			topBarConfig.title = getResources().getString(R.string.galvera_app_name);
			topBarConfig.showCloseButton = true;
			topBarConfig.showTitle = true;
			topBarConfig.showBackButton = false;
			topBarConfig.closeAction = "close";
			topBarConfig.closeLabel = getResources().getString(R.string.galvera_close);
			
			view = new AuthView(this);
			
			view.topBar.setConfig(topBarConfig);
			view.topBar.render();
			
			jsBridge = new JsBridge(view.webView);
			jsBridge.listener = this;
			
			WebViewHelper.register(view.webView, jsBridge, "auth");
			
			view.webView.setWebViewClient(new PageClient(AuthActivity.this));
			view.topBar.onBackClick = new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					finishWithResult(0, new Bundle());
				}
			};
			
			// Back and close share one handler, so either one finishes with result 0 and an empty
			// bundle.
			view.topBar.onCloseClick = view.topBar.onBackClick;
			
			// The activity receives the web view's callbacks, such as onClose, which finishes it.
			view.webView.setListener(this);
			view.webView.setMode(GalveraWebView.WebViewMode.AUTH);
			
			// Strip the WebView markers from the user agent
			WebSettings settings = view.webView.getSettings();
			String userAgent = settings.getUserAgentString();
			
			// For example, " Version/4.0" is removed, but a version with no dot, such as "
			// Version/4", stays because the pattern needs digits on both sides of a dot.
			userAgent = userAgent.replace("U; ", "");
			userAgent = userAgent.replace(" wv", "");
			
			Pattern p = Pattern.compile(" Version/(\\d+[.]\\d+)");
			Matcher m = p.matcher(userAgent);
			
			userAgent = m.replaceAll("");
			settings.setUserAgentString(userAgent);

			// The URL is loaded after the user agent is changed, so the first request already
			// carries the shortened string.
			view.webView.loadUrl(authUrl);
			
			view.rootView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			rootLayout.addView(view.rootView);
			view.rootView.bringToFront();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Teardown order: drop the upload listener, detach both views, unregister the "auth"
		// bridge and destroy the web view, then clear the references.
		UploadManager.removeListener(view.topBar);
		
		ViewUtils.detach(view.rootView);
		ViewUtils.detach(rootLayout);
		
		if (view != null && view.webView != null)
		{
			WebViewHelper.unregister(view.webView, "auth");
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
					// The page function result maps to a string: a truthy return gives 'true', a
					// falsy one gives 'false', and a throw gives 'true' (for example, when the
					// function is missing). Only 'true' leads to native back navigation or
					// finishing.
					view.webView.evaluate(String.format("(function () { try { return %s() || false; } catch(e) { return true;} })() ? 'true' : 'false'", (topBarConfig == null || !topBarConfig.customBackButton ? "goBack" : "customGoBack")), new StringCallback() {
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
				// The back key is consumed even when no web view exists, so the system never
				// handles it here.
				return true;
			default:
		}
		
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public final void onClose() {
		finish();
	}
	
	@Override
	public final void onEvent(String name) {
	}
	
	@Override
	public final void onError(String error) {
	}
	
	@Override
	public final void onTitle(String title) {
		// The new title goes into the shared config, and the whole config is pushed to the top bar
		// while holding that config's lock.
		if (view.topBar != null && topBarConfig != null) {
			topBarConfig.title = title;
		
			if (topBarConfig != null) {
				synchronized (topBarConfig) {
					view.topBar.setConfig(topBarConfig);
				}
			}
		}
	}
	
	@Override
	public final void onTopBarConfig(JSONObject config) {
		config.toString();
		
		if (view.topBar != null && topBarConfig != null) {
			try {
				// These getters throw on a missing key, so fields read before the missing one keep
				// their new values and later ones keep the old values; for example, a config
				// without "custom_back_button_behaviour" still updates the title and the back
				// button flag.
				topBarConfig.title = config.getString("title");
				topBarConfig.showBackButton = config.getBoolean("show_back_button");
				topBarConfig.customBackButton = config.getBoolean("custom_back_button_behaviour");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (topBarConfig != null) {
				synchronized (topBarConfig) {
					view.topBar.setConfig(topBarConfig);
				}
			}
		}
	}
}
