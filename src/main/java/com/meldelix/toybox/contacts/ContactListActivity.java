package com.meldelix.toybox.contacts;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldelix.toybox.LayoutIds;
import com.meldelix.toybox.base.BaseListActivity;

import java.util.List;

/**
 * A generic activity that lists the device's contacts. The Activity doing the
 * requesting needs to implement {@link #onActivityResult(int, int, Intent)} to
 * listen for a user selected contact, returned under the "Contact" extra.
 */
public class ContactListActivity extends BaseListActivity {

    private List<Contact> contacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.contact_list);
        // The volume keys control the music stream while this list is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // This list is the one that click positions index into, so it must not be replaced without
        // updating the adapter.
        contacts = ContactSource.getInstance().getContacts(getContentResolver());

        setListAdapter(new ArrayAdapter<Contact>(this, LayoutIds.contact_list_item, contacts));
    }

    @Override
    protected void onListItemClick(ListView parent, View view, int position, long id) {
        Contact origContact = contacts.get(position);
        // The contact is re-fetched by id to get full emails and phones, since list entries may
        // carry empty lists. It is null if no row matches the id, and null is put in the result
        // as-is.
        final Contact c = ContactSource.getInstance().getContact(this.getContentResolver(),
                origContact.getId());
        final Intent intent = new Intent();
        intent.putExtra("Contact", c);
        ContactListActivity.this.setResult(RESULT_OK, intent);
        ContactListActivity.this.finish();
    }

}
