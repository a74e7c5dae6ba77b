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

	public void loadAd(AdRequest request) {
		// no ads: nothing is fetched
	}

	/** Resume. */
	public void a() {
	}

	/** Pause. */
	public void b() {
	}

	/** Destroy. */
	public void c() {
	}
}
