/*
 * Presents a FriendSuggestion through the UserProfile interface by routing profile getters to
 * suggestion fields: getXp yields fbId, getCoin yields gwfId, getLocale yields the trait and
 * getDisplayName yields fbName.
 */
package com.meldelix.words_intl.data2;

import com.meldelix.wfframework.model.UserProfile;
import com.meldelix.words_intl.R;

import java.util.Date;

public final class FriendSuggestionItem implements UserProfile {
	
	private FriendSuggestion suggestion;
	
	public FriendSuggestionItem(FriendSuggestion theSuggestion )
	{
		suggestion = theSuggestion;
	}

	@Override
	public long getXp() {
		return suggestion.getFbId();
	}
	

	@Override
	public String getDisplayName() {
		return suggestion.getFbName();
	}
	
	/**
	 * The value is a string resource id rather than a level number.
	 */
	@Override
	public int getLevel(){
		return R.string.txt_create_game_desc_suggested_friend_new;
	}
	
	@Override
	public String getLocale() {	    
		return suggestion.getTrait();
	}
	
 	@Override
 	public long getCoin(){
 		return suggestion.getGwfId();
 	}

 	/**
 	 * A suggestion carries no activity date, so this is always null.
 	 */
 	@Override
 	public Date getLastActiveDate(){
 		return null;
 	}


    public String getZtrack(){
        return suggestion.getZtrack();
    }

	@Override
	public boolean isNew() {
        return true;
	}

}
