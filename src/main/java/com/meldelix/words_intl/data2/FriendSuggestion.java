/*
 * Holds one friend suggestion as a persisted Entity: two long ids, a name, a trait string, a
 * ztrack string and an int source code. The fields are set only by the constructors and read
 * through getters, so an instance does not change after it is built.
 */
package com.meldelix.words_intl.data2;

import com.meldelix.wfframework.model.Entity;

public final class FriendSuggestion extends Entity
{    
    private long   gwfId;
    private String trait;
    private String ztrack;
    private long   fbId;
    private String fbName;
    private int source;
    
    /**
     * Builds a suggestion through the no-argument Entity constructor, for when no primary key is
     * at hand.
     */
    public FriendSuggestion(long theGwfId, String theTrait, String theZtrack, long theFbId, String theFbName, int theSource)
    {
    	super();
    	gwfId = theGwfId;
    	trait = theTrait;
    	ztrack = theZtrack;
    	fbId = theFbId;
    	fbName = theFbName;
    	source = theSource;
    }
    /**
     * Takes the same fields plus a primary key, which is handed on to the Entity constructor.
     */
    public FriendSuggestion(int primaryKey, long theGwfId, String theTrait, String theZtrack, long theFbId, String theFbName, int theSource)
    {
    	super(primaryKey);
    	gwfId = theGwfId;
    	trait = theTrait;
    	ztrack = theZtrack;
    	fbId = theFbId;
    	fbName = theFbName;
    	source = theSource;
    }
    
    public long getGwfId() { return gwfId; }
    public String getTrait() { return trait; }
    public String getZtrack() { return ztrack; }
    public long getFbId() { return fbId; }
    public String getFbName() { return fbName; }
    public int getSource() { return source; }
    
    /**
     * Renders every field in declaration order as {gwfId=1, trait=..., ..., source=2}. A null
     * string appears as the text null.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("gwfId=").append(gwfId).append(", ");
        sb.append("trait=").append(trait).append(", ");
        sb.append("ztrack=").append(ztrack).append(", ");
        sb.append("fbId=").append(fbId).append(", ");
        sb.append("fbName=").append(fbName).append(", ");
        sb.append("source=").append(source);
        sb.append("}");
        return sb.toString();
    }
}
