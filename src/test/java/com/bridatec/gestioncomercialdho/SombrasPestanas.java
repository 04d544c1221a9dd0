package com.bridatec.gestioncomercialdho;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host gap: Robolectric's own shadows of TabActivity, TabHost and TabSpec replace the tabs with a
 * detached TabHost and a list, so the layout's TabWidget gets no indicators and the screens'
 * setTabColor(getTabWidget().getChildAt(...)) throws. These shadows implement nothing, so
 * Android's own tab code runs on the layout's TabHost.
 */
public class SombrasPestanas {

	@Implements(TabActivity.class)
	public static class SombraTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class SombraTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class SombraTabSpec {
	}
}
