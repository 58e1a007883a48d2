/*
 * Concrete ConstantsBase subclass with no members; its private constructor prevents any outside
 * instantiation.
 */
package com.meldelix.wfframework.ui.general;

final class AlternateConstants extends ConstantsBase
{
   private AlternateConstants()
   {
   }
}
