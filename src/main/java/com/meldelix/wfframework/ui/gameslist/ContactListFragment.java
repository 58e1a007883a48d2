/*
 * Loads the device contacts, groups them by the first letter of their upper-cased names, and
 * serves the groups to a ContactListView as one flat list in which each section header row is
 * followed by its contacts. Each section's id is the flat position of its header row, and
 * getCount, isHeader, getItemAt and getSectionIndex all work from those ids. Tapping a contact
 * reloads it and opens a start-game prompt; confirming creates a game, and when the server answers
 * UserNotFound an invite email is offered instead. Results travel to the host through
 * ContactPickerListener.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meldelix.toybox.contacts.Contact;
import com.meldelix.toybox.contacts.ContactSource;
import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.StringIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.WFApplication;
import com.meldelix.wfframework.appmodel.Callback;
import com.meldelix.wfframework.appmodel.ErrorCode;
import com.meldelix.wfframework.appmodel.GameModel;
import com.meldelix.wfframework.model.Game;
import com.meldelix.wfframework.model.User;
import com.meldelix.wfframework.ui.base.AlertDialogListener;
import com.meldelix.wfframework.ui.base.DialogHostFragment;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that renders the device contacts in a sectioned list
 */
public class ContactListFragment extends DialogHostFragment implements AlertDialogListener, ContactListDataSource,
        ContactClickListener
{
    private ContactListView contactListView;
    /**
     * Keyed by the upper-cased first letter of the names in each section; replaced by onCreate and
     * by setData.
     */
    private Map<String, ContactSection> contactGroups;
    /**
     * Set only when more than 15 contacts load, and never cleared afterwards. isLargeList reports this
     * value.
     */
    private boolean isLargeList;
    /**
     * Cache for getNames, built on first use and dropped by setData.
     */
    private String[] sectionTitles;
    /**
     * Set by onContactClicked and read by the prompt dialogs and the negative-click handlers, so
     * those must only run after a click.
     */
    private Contact selectedContact;
    /**
     * Filled in by createGameCallback just before the Error dialog is shown, because createDialog
     * reads these fields when it builds that dialog.
     */
    String errorTitle;
    String errorMessage;

    public ContactListFragment()
    {
        super();
        // An empty map lets getCount return 0 and getItemAt return null before onCreate loads the
        // real sections.
        this.contactGroups = new HashMap<String, ContactSection>();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initViews is an empty hook for subclasses and runs before the contacts are loaded.
        this.initViews();
        // An empty search term matches every contact, because every name starts with the empty
        // string.
        this.contactGroups = this.getSections("");
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(LayoutIds.contactListFragment, container, false);
        this.contactListView = (ContactListView) view.findViewById(ViewIds.contactListView);
        // setDataSource reads isLargeList right away, so the sections must already exist here.
        this.contactListView.setDataSource(this);
        this.contactListView.setSelectionListener(this);
        this.contactListView.refresh();

        return view;
    }

    protected void initViews()
    {

    }

    /**
     * Forwards to the host's setLoading; ContactListActivity treats true as a created game and
     * finishes.
     */
    public final void runPendingTransactions(boolean isLoading)
    {
        if (this.getListener() != null)
        {
            this.getListener().setLoading(isLoading);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.meldelix.wfframework.ui.base.DialogHostFragment#createDialog(int)
     */
    @Override
    public DialogFragment createDialog(int dialogId)
    {

        // create
        DialogFragment fragment = null;

        // create game dialog
        if (dialogId == InviteAction.CreateGame.ordinal())
        {
            fragment = UiHelper.showProgressDialog(dialogId, this.getStringResource(StringIds.createGameTitle));
        }

        // error
        else if (dialogId == InviteAction.Error.ordinal())
        {
            fragment = UiHelper.showAlertDialog(dialogId, this.errorTitle, this.errorMessage, false);
        }

        // invite
        else if (dialogId == InviteAction.Invite.ordinal())
        {

            // Falls back to the contact's name when there is no email; firstOrEmpty returns the
            // same interned empty literal for an empty list, and that is what the identity check
            // catches.
            String contact = firstOrEmpty(this.selectedContact.getEmails());
            if (contact == "")
            {
                contact = this.selectedContact.getName();
            }

            fragment = UiHelper.showAlertDialog(dialogId, this.getStringResource(StringIds.inviteTitle),
                    String.format(this.getStringResource(StringIds.inviteMessageFormat), contact), true,
                    this.getStringResource(StringIds.positiveButton), this.getStringResource(StringIds.negativeButton));
        }

        // start game
        else if (dialogId == InviteAction.StartGamePrompt.ordinal())
        {
            fragment = UiHelper.showAlertDialog(dialogId, this.getStringResource(StringIds.startGameTitle),
                    this.getFormattedString(StringIds.startGameMessageFormat, this.selectedContact.getName()), true,
                    this.getStringResource(StringIds.positiveButton), this.getStringResource(StringIds.negativeButton));
        }

        // invalid contact
        else if (dialogId == InviteAction.NoDetails.ordinal())
        {
            fragment = UiHelper.showAlertDialog(dialogId, this.getStringResource(StringIds.noDetailsTitle),
                    this.getStringResource(StringIds.noDetailsMessage), false);
        }

        // use parent
        else
        {
            // Ids that are not one of the InviteAction ordinals handled above go to the base
            // class.
            fragment = super.createDialog(dialogId);
        }

        // return
        return fragment;
    }

    
    /**
     * The Invite and StartGamePrompt actions run from onNegativeClick; this callback takes no
     * action.
     */
    @Override
    public void onPositiveClick(int dialog)
    {
    }

    protected final ContactPickerListener getListener()
    {
        // Returns null when the fragment has no host, which is why callers check the result before
        // using it.
        return (ContactPickerListener) this.getHost();
    }

    /**
     * Converts a list of values into just the first item or an empty string.
     */
    private static String firstOrEmpty(List<String> emails)
    {
        // For example, a list with two addresses yields the first one, and an empty list yields
        // the empty string.
        return emails.size() > 0 ? emails.get(0) : "";
    }

    /*
     * (non-Javadoc)
     * @see com.meldelix.wfframework.ui.base.AlertDialogListener#onNegativeClick(int)
     */
    @Override
    public void onNegativeClick(int dialogid)
    {
        // invite
        if (dialogid == InviteAction.Invite.ordinal())
        {
            // send the email
            String[] recipients = { firstOrEmpty(this.selectedContact.getEmails()) };
            // The subject and body are filled in from format strings with the short app name and
            // the website address.
            String subject = String.format(this.getStringResource(StringIds.inviteSubjectFormat),
                    WFApplication.getShortAppName(this.getSafeContext()));

            User user = com.meldelix.wfframework.ServiceLocator.getMainModel().getCurrentUser();

            String text = "";

            // was the user already registered
            if (user != null)
            {
                text += String.format(this.getStringResource(StringIds.inviteBodyFormat),
                        WFApplication.getShortAppName(this.getSafeContext()),
                        WFApplication.getWebsiteUrl(this.getSafeContext()));
                // Only a current user adds the signature line with their name after the shared
                // body.
                text += String.format(this.getStringResource(StringIds.inviteSignatureFormat), user.getName());
            }
            else
            {
                text += String.format(this.getStringResource(StringIds.inviteBodyFormat),
                        WFApplication.getShortAppName(this.getSafeContext()),
                        WFApplication.getWebsiteUrl(this.getSafeContext()));
            }

            // tell main activity
            if (this.getListener() != null)
            {
                // The host builds the share chooser; recipients holds one address, which is empty
                // when the contact has no email.
                this.getListener().onContactsPicked(recipients, subject, text, this.getStringResource(StringIds.chooserTitle));
            }
        }

        // start game
        else if (dialogid == InviteAction.StartGamePrompt.ordinal())
        {
            // The progress dialog goes up first and stays open until one of the callbacks
            // dismisses it.
            this.showDialog(InviteAction.CreateGame.ordinal());
            // Both emails and phones are passed, since onContactClicked only shows the prompt when
            // at least one of the two lists is non-empty.
            com.meldelix.wfframework.ServiceLocator.getSessionModel().createGameWithFriends(this.selectedContact.getEmails(),
                    this.selectedContact.getPhones(), this.createGameCallback);
        }
    }

    private final Callback<Game> createGameCallback = new Callback<Game>()
    {
        // A created game is loaded next, and inviteCallback finishes the flow; the progress dialog
        // stays open meanwhile.
        @Override
        public final void onSuccess(Game game)
        {
            // have the game, send the invite
            com.meldelix.wfframework.ServiceLocator.getSessionModel().loadGameModel(game.getId(), inviteCallback);
        }

        @Override
        public final void onError(ErrorCode code, String message)
        {
			// stop loading
            ContactListFragment.this.dismissDialog(InviteAction.CreateGame.ordinal());

            // A contact with no account is offered the invite email rather than an error.
            if (code == ErrorCode.UserNotFound)
            {
                ServiceLocator.getAnalytics();
                ContactListFragment.this.showDialog(InviteAction.Invite.ordinal());
            }

            else
            {
                if (code == ErrorCode.TooManyGames)
                {
                    ServiceLocator.getAnalytics();
                }
                else if (code == ErrorCode.TooManyGamesInvite)
                {
                    ServiceLocator.getAnalytics();
                }
                // Other codes store the title and the server message for createDialog before the
                // Error dialog is shown.
                ContactListFragment.this.errorTitle = getStringResource(StringIds.genericErrorTitle);
                ContactListFragment.this.errorMessage = message;
                ContactListFragment.this.showDialog(InviteAction.Error.ordinal());
            }
        }
    };

	/**
	 * Runs after the new game loads: the host starts the game activity, then the progress dialog
	 * closes and runPendingTransactions(true) makes ContactListActivity return CreatedGame and
	 * finish.
	 */
	final Callback<GameModel> inviteCallback = new Callback<GameModel>() {
		@Override
		public final void onSuccess(GameModel game) {

			if (ContactListFragment.this.getListener() != null) {
				ContactListFragment.this.getListener().setFragment(
						ContactListFragment.this);
			}

			// update the ui
			ContactListFragment.this.dismissDialog(InviteAction.CreateGame
					.ordinal());
			// This comes after setFragment, so the game activity is already launched when this
			// list finishes.
			ContactListFragment.this.runPendingTransactions(true);
		}

		@Override
		public final void onError(ErrorCode code, String message) {
			// A load failure only shows the message briefly and closes the progress dialog; the
			// list stays open.
			Toast.makeText(getSafeContext(), message, Toast.LENGTH_SHORT).show();
			ContactListFragment.this.dismissDialog(InviteAction.CreateGame.ordinal());
		}
	};

    @Override
    public final void onContactClicked(Contact contact)
    {
        Context context = this.getSafeContext();

        // reload the contact
        ContactSource source = ContactSource.getInstance();
        // Reloads the tapped contact by id through ContactSource, and the result replaces
        // selectedContact for the dialogs that follow.
        this.selectedContact = source.getContact(context.getContentResolver(), contact.getId());
        // Only a contact with an email or a phone gets the start-game prompt; a contact with
        // neither gets the NoDetails alert and a sound.
        if (this.selectedContact.getEmails().size() > 0 || this.selectedContact.getPhones().size() > 0)
        {
            this.showDialog(InviteAction.StartGamePrompt.ordinal());
        }
        else
        {
            this.showDialog(InviteAction.NoDetails.ordinal());
            ServiceLocator.getLedger().playSound(909);
        }
    }

    
    @Override
    public final Contact dialogTag(int offset)
    {
        // Casts the row's item: contact rows hold a Contact, while header rows hold the section
        // key string.
        return (Contact) this.getItemAt(offset);
    }

    
    @Override
    public final int getCount()
    {
        // Counts one header row plus one row per contact for each section; for section A with two
        // contacts and section B with one, that is 3 + 2 = 5.
        int count = 0;
        for (ContactSection contactSection : this.contactGroups.values())
        {
            count += 1 + contactSection.getContacts().size();
        }

        return count;
    }

    
    @Override
    public final String getName(int offset)
    {
        return (String) this.getItemAt(offset);
    }

    
    @Override
    public int getSectionStart(int offset)
    {
        return 0;
    }

    
    @Override
    public final boolean isHeader(int offsetPosition)
    {
        // A position is a header only when it equals some section id, which getSections set to
        // that header's flat position.
        for (ContactSection contactSection : this.contactGroups.values())
        {
            if (contactSection.getId() == offsetPosition)
                return true;
        }

        return false;
    }

    
    @Override
    public boolean isLargeList()
    {
        return this.isLargeList;
    }

    
    @Override
    public final String[] getNames()
    {
        // Built once from the sections sorted by their natural order; setData resets the cache so
        // that a new map rebuilds it.
        if (this.sectionTitles == null)
        {
            List<ContactSection> contactGroups = new ArrayList<ContactSection>(this.contactGroups.values());
            Collections.sort(contactGroups);
            this.sectionTitles = new String[this.contactGroups.size()];

            int counter = 0;
            for (ContactSection contactGroup : contactGroups)
            {
                // Sections built by getSections always hold at least one contact, because the
                // contact is added right after its section is created, so get(0) has an element.
                char c = contactGroup.getContacts().get(0).getName().charAt(0);
                this.sectionTitles[counter++] = String.format("%c", c).toUpperCase();
            }
        }

        return this.sectionTitles;
    }

    
    @Override
    public final int getSectionIndex(String section)
    {
        // A null or unknown section maps to position 0; a known section maps to its header's flat
        // position.
        if (section == null)
        {
            return 0;
        }
        ContactSection contactGroup = this.contactGroups.get(section);

        if (contactGroup != null)
        {
            return contactGroup.getId();
        }

        return 0;
    }

    /**
     * Returns the section title for a header position, otherwise the contact at that position.
     */
    private Object getItemAt(int offsetPosition)
    {
        // With no sections there are no rows, so every position returns null.
        if (this.contactGroups.size() == 0)
            return null;

        if (this.isHeader(offsetPosition))
        {
            // Header rows return the map key, which is the upper-cased first letter of that
            // section.
            for (Map.Entry<String, ContactSection> contactGroup : this.contactGroups.entrySet())
            {
                // find section
                if (contactGroup.getValue().getId() == offsetPosition)
                    return contactGroup.getKey();
            }
        }
        else
        {
            ContactSection contactSection = null;
            List<ContactSection> contactGroups = new ArrayList<ContactSection>(this.contactGroups.values());
            Collections.sort(contactGroups);

            // Keeps the last section whose id is not above the position and stops at the first
            // larger id, so the sort must order sections by id.
            for (ContactSection contactGroup : contactGroups)
            {
                // only walk up to the last offset
                if (contactGroup.getId() > offsetPosition)
                    break;

                contactSection = contactGroup;
            }

            if (contactSection != null)
            {
                // The offset inside the section skips its header: position 4 in a section with id
                // 3 gives index 4 - 3 - 1 = 0, its first contact.
                return contactSection.getContacts().get(offsetPosition - contactSection.getId() - 1);
            }
        }
        return null;
    }

    /**
     * Loads contacts into memory.
     */
    protected List<Contact> loadContacts()
    {
        // load and sort titles
        List<Contact> contacts = ServiceLocator.getContacts().getContacts(this.getSafeContext());
        // Sorted in place with Contact's natural order; getSections relies on this order to keep
        // names with the same first letter together.
        Collections.sort(contacts);
        return contacts;
    }

    @Override
    public final Map<String, ContactSection> getSections(String searchTerm)
    {
        // Both the term and each name are upper-cased, so matching ignores case.
        Map<String, ContactSection> grouping = new HashMap<String, ContactSection>();

        // sort the data
        searchTerm = searchTerm.toUpperCase();
        List<Contact> contacts = this.loadContacts();
        // Counts every loaded contact before the search filter, so the flag reflects the whole
        // device contact list.
        if (contacts.size() > 15)
            this.isLargeList = true;

        // group by first character
        String title = null;

        // check for offset
        int counter = this.computeOffset(grouping, searchTerm);

        // group by first character
        for (int index = 0; index < contacts.size(); ++index)
        {
            Contact contact = contacts.get(index);

            // get name
            String name = contact.getName().toUpperCase();
            if (!name.startsWith(searchTerm))
                continue;

            // we need a new group
            if (title == null || !name.startsWith(title))
            {
                // A new section starts when the name no longer begins with the current letter; its
                // id takes the next counter value, and the header uses one row. For sorted names
                // Amy, Ann, Bob: A gets id 0, the two names take rows 1 and 2, B gets id 3 and Bob
                // takes row 4.
                title = name.substring(0, 1);
                ContactSection contactGroup = new ContactSection(this, counter++, new ArrayList<Contact>());
                grouping.put(title, contactGroup);
            }

            // add name to temp list
            grouping.get(title).getContacts().add(contact);

            // one row per contact
            counter++;
        }

        return grouping;
    }

    @Override
    public final void setData(Object data)
    {
        // The map replaces the sections through an unchecked cast; the titles are cleared so
        // getNames rebuilds them from the new map.
        this.contactGroups = (Map<String, ContactSection>) data;
        this.sectionTitles = null;
    }

    /**
     * Hook for subclasses: the returned value becomes the first section id, so rows before it can
     * be reserved; the default reserves none.
     */
    protected int computeOffset(Map<String, ContactSection> grouping, String searchTerm)
    {
        // default is no offset
        return 0;
    }
}
