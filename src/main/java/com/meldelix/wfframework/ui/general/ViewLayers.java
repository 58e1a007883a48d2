package com.meldelix.wfframework.ui.general;

import android.os.Build;
import android.view.View;

public abstract class ViewLayers
{
	/*
===========================================================================
Constructors.
===========================================================================
*/

	/**
	 * It's a static method utility class.
	 */
	protected ViewLayers()
	{
	}

	/*
===========================================================================
Methods.
===========================================================================
*/

	/**
	 * Method that switches the view to a software layer
	 * on platforms that support layer types.
	 * @param view reference to the View to be changed.
	 */
	public static void setSoftwareLayer(final View view)
	{
		// setLayerType exists only from API level 11, so older platforms and null views are left
		// unchanged.
		if (view != null && Build.VERSION.SDK_INT >= 11)
		{
			new ViewLayersHelper((byte) 0);
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

}
