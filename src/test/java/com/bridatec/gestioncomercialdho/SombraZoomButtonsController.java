package com.bridatec.gestioncomercialdho;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Host gap: Robolectric's shadow leaves the zoom controls null, so osmdroid's
 * setBuiltInZoomControls(true) would throw. These two calls do nothing here.
 */
@Implements(ZoomButtonsController.class)
public class SombraZoomButtonsController extends ShadowZoomButtonsController {

	@Implementation
	protected void setZoomInEnabled(boolean enabled) {
	}

	@Implementation
	protected void setZoomOutEnabled(boolean enabled) {
	}
}
