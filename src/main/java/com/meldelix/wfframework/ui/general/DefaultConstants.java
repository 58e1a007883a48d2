/*
 * Memberless ConstantsBase subclass; its private constructor prevents creating instances
 * elsewhere.
 */
package com.meldelix.wfframework.ui.general;

final class DefaultConstants extends ConstantsBase
{
   private DefaultConstants()
   {
   }
}
