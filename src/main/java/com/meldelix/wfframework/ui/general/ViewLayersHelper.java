/*
 * Concrete subclass of the abstract ViewLayers; the byte constructor only delegates to the private
 * no-argument one and ignores its argument.
 */
package com.meldelix.wfframework.ui.general;

final class ViewLayersHelper extends ViewLayers
{
	/*
===========================================================================
Constructors.
===========================================================================
*/

	/**
	 * Creates a new instance.
	 */
	private ViewLayersHelper()
	 {
	 }

	ViewLayersHelper(final byte ignored)
	{
		this();
	}
}
