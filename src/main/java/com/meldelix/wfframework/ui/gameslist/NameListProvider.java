/*
 * Supplies a list of name strings through a single getNames method.
 */
package com.meldelix.wfframework.ui.gameslist;

import java.util.List;

public interface NameListProvider {

    List<String> getNames();

}
