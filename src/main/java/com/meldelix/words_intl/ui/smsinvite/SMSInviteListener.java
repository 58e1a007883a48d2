/*
 * A dialog registrar that adds no methods of its own.
 */
package com.meldelix.words_intl.ui.smsinvite;

import com.meldelix.wfframework.ui.base.DialogRegistrar;

public interface SMSInviteListener extends DialogRegistrar {

}
