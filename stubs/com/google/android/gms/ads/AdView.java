// Stand-in for the ad service's banner view, which is not rebuilt here: it loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		// no ads: the size is not used
	}

	public void setAdUnitId(String adUnitId) {
		// no ads: the unit is not used
	}

	/**
	 * Unlike the real AdView, this never throws when the size or unit ID was not set first.
	 */
	public void loadAd(AdRequest request) {
		// no ads: nothing is fetched
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
