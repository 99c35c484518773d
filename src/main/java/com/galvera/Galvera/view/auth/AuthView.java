/*
 * Builds the shared auth screen from galvera_auth_layout, binding its top bar, web view and
 * progress bar, and toggles the progress bar through posts to the root view so callers on any
 * thread reach the UI thread.
 */
package com.galvera.Galvera.view.auth;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.BaseView;
import com.galvera.Galvera.view.GalveraWebView;
import com.galvera.Galvera.view.TopBarView;

public final class AuthView extends BaseView {
	protected TopBarView topBar = null;
	protected GalveraWebView webView = null;
	protected ProgressBar progressBar = null;
	
	public AuthView(Context context) {
		super(context);
		
		setContentView(inflate(R.layout.galvera_auth_layout));

		topBar = new TopBarView(context);
		topBar.bind(rootView.findViewById(R.id.galveraAuthTopBar));
		
		webView = rootView.findViewById(R.id.galveraAuthWebView);
		progressBar = rootView.findViewById(R.id.galveraAuthProgressBar);
	}

	public final void showProgress() {
		// Posted runnables run in posting order, so a later hideProgress call wins over an earlier
		// showProgress call.
		rootView.post(new Runnable() {
			@Override
			public final void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public final void hideProgress() {
		rootView.post(new Runnable() {
			@Override
			public final void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
