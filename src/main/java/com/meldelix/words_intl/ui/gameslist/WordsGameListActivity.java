/*
 * Turns requests from the game-list fragment into activity launches. Help, settings, main and
 * create-games screens are looked up in ActivityRegistry, and the no-turn and SMS invite screens
 * are opened for a result with codes 2005 and 2007. onActivityResult handles only 2005 itself and
 * passes every other code, 2007 included, to the base class.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Intent;
import android.util.Log;

import com.meldelix.wfframework.ActivityRegistry;
import com.meldelix.wfframework.ui.gameslist.GameListActivity;
import com.meldelix.words_intl.ui.settings.WordsLanguageSelectorDialogFragment;
import com.meldelix.words_intl.ui.smsinvite.SMSInvitePopupActivity;

public class WordsGameListActivity extends GameListActivity implements GameListFragmentActions
{

    public final void showLanguageSelectorDialog()
    {
        Log.d("WordsGameListActivity", "showLanguageSelectorDialog");
        WordsLanguageSelectorDialogFragment languageSelectorDialog = WordsLanguageSelectorDialogFragment.newInstance();
        // A null tag means the dialog cannot later be found in the fragment manager by tag.
        languageSelectorDialog.show(getSupportFragmentManager(), null);
    }

    /**
     * The fragment is not kept; onActivityResult reaches it through getRootFragment instead.
     */
    @Override
    public final void setFragment(WordsGameListFragment fragment)
    {
    }
    
  
    @Override
    public final void openNoTurn()
    {
    	startActivityForResult(new Intent(this, NoTurnActivity.class), 2005);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Missing extras or a null intent default to -1, so a no-turn screen closed without data
        // gives (resultCode, -1, -1L).
        if (requestCode == 2005)
        {
            // If the root fragment is of another type the result is dropped.
            if (getRootFragment() instanceof WordsGameListFragment)
            {
                ((WordsGameListFragment)getRootFragment()).onCreateGameDialogResult(resultCode, 
                		                                      data != null ? data.getIntExtra("SelectedType", -1) : -1,
                		                                      data != null ? data.getLongExtra("SelectedId", -1L) : -1L);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }   
    
    @Override
    public final void openSmsInvite()
    {
    	startActivityForResult(new Intent(this, SMSInvitePopupActivity.class), 2007);
    }
    
    public final void showHelp()
    {
        this.startActivity(new Intent(this, ActivityRegistry.getInstance().getHelpActivity()));
    }
    
    @Override
    public final void showSettings(boolean withStack)
    {
        // withStack does not change the launch; both values start the same settings activity.
        this.startActivity(new Intent(this, ActivityRegistry.getInstance().getSettingsActivity()));
    }

    @Override
    public final void showCelebrityTournament()
    {
        // The tournament page is a tab of the main screen.
        this.startActivity(new Intent(this, ActivityRegistry.getInstance().getMainActivity()));
    }

    @Override
    public final void onCreateGamesClicked()
    {
        this.startActivity(new Intent(this, ActivityRegistry.getInstance().getCreateGamesActivity()));
    }

    /**
     * Has no effect in this activity.
     */
    @Override
    public final void hideFooter()
    {
    	
    }
}
