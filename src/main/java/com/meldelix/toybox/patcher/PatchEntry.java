/*
 * One TOC line: the content hash, the asset name and the size in bytes, as read by
 * PatchSession.parseToc and written back by writeLocalToc.
 */
package com.meldelix.toybox.patcher;

/**
 * Object that represents a single entry in the patcher toc
 */
public final class PatchEntry
{
    public String hash;
    public String name;
    public int size;
    
    public PatchEntry(final String hash, final String name, int size)
    {
        this.hash = hash;
        this.name = name;
        this.size = size;
    }
    
    public final boolean hasSameHash(final PatchEntry entry)
    {
        // Hashes are compared ignoring case, so "AB12" matches "ab12"; a null argument counts as
        // different.
        return ((entry != null) && entry.hash.equalsIgnoreCase(this.hash));
    }
    
    @Override
    public final String toString()
    {
        StringBuilder bdr = new StringBuilder();
        // The tab-separated hash, name and size are the exact layout that parseToc splits on.
        bdr.append(this.hash).append("\t");
        bdr.append(this.name).append("\t");
        bdr.append(this.size);
        return bdr.toString();
    }
}
