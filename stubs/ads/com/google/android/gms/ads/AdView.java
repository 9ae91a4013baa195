/*
 * Stand-in for the Google Mobile Ads AdView, which no registry here serves. It is a plain,
 * empty view: it shows nothing and reaches no ad network. Only the members the screens call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing; the real loadAd fetches an ad asynchronously.
	 */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
