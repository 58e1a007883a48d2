/*
 * Click handler for the close button drawn over an overlay. A tap asks the container to hide the
 * overlaid view and is ignored when the container is null.
 */
package com.meldelix.sdk.mobileads.mraid;

import android.view.View;

import com.rentavik.lib.component.networkcomponent.rentavik.IOverlayContainer;

final class HideOverlayClickListener
	implements View.OnClickListener
{

	@Override
	public final void onClick(View view)
	{
		if(container != null)
			container.hideOverlayed();
	}

	final CloseButtonDecorator decorator;
	final IOverlayContainer container;

	HideOverlayClickListener(CloseButtonDecorator closebuttondecorator, IOverlayContainer ioverlaycontainer)
	{
		decorator = closebuttondecorator;
		container = ioverlaycontainer;
	}
}
