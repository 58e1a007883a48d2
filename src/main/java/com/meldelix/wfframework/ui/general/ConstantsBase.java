/*
 * Empty abstract base for constant holders; its protected constructor limits construction to
 * subclasses.
 */
package com.meldelix.wfframework.ui.general;

public abstract class ConstantsBase
{
   protected ConstantsBase()
   {
   }
}
