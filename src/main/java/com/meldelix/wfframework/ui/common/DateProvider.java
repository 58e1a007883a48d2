/*
 * Supplies one date on request; TermsOfServiceView displays whatever it returns.
 */
package com.meldelix.wfframework.ui.common;

import java.util.Date;

public interface DateProvider {
    Date getDate();
}
