/*
 * Filename filter used by PatchManager.countAssets; it accepts a directory entry when its name
 * starts with the given prefix, compared case-sensitively.
 */
package com.meldelix.toybox.patcher;

import java.io.File;
import java.io.FilenameFilter;

final class AssetNameFilter implements FilenameFilter {
    String prefix;
    
    public AssetNameFilter(final String prefix)
    {
        this.prefix = prefix;
    }
    
    @Override
    public final boolean accept(final File dir, final String filename)
    {
        return filename.startsWith(prefix);
    }
}
