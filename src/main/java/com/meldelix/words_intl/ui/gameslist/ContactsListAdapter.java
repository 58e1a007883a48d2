/*
 * Renders contacts from a ContactListDataSource as three row kinds: an empty-state row, section
 * dividers and contact entries. Each position's kind is decided from the source, reported to the
 * list as a ContactRowType ordinal, and turned back into a constant in getView to pick the layout
 * and decide how to fill it. With no source set, or a source with zero rows, the list shows
 * exactly one Empty row.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldelix.toybox.contacts.Contact;
import com.meldelix.wfframework.DividerImages;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.gameslist.ContactListDataSource;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public final class ContactsListAdapter extends BaseAdapter {
    /**
     * Null until setGamesAdapter is called; getCount and position 0 still answer while it is null.
     */
    private ContactListDataSource gamesAdapter;

    @Override
    public final int getViewTypeCount() {
        // One view type per constant, so a recycled view handed back to getView always has the
        // layout of its row kind.
        return ContactRowType.values().length;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only position 0 can be the empty row, and only when there is no data; with a 5-row
        // source, position 0 is a divider or an entry.
        if (position == 0) {
            if (this.gamesAdapter == null || this.gamesAdapter.getCount() == 0) {
                return ContactRowType.Empty.ordinal();
            }
        }
        return this.gamesAdapter.isHeader(position) ? ContactRowType.Divider.ordinal() : ContactRowType.Entry.ordinal();
    }

    @Override
    public final int getCount() {
        if (this.gamesAdapter == null) {
            // Never zero, so the empty-state row always has a slot.
            return 1;
        }
        int count = this.gamesAdapter.getCount();
        return count == 0 ? 1 : count;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Null only for an unknown ordinal, and then convertView is returned untouched.
        ContactRowType rowType = ContactRowType.fromOrdinal(getItemViewType(position));
        if (rowType != null) {
            if (convertView == null) {
                // Reused views skip inflation; because the list recycles by view type, a reused
                // view already carries this row kind's layout.
                convertView = LayoutInflater.from(parent.getContext()).inflate(rowType.getLayoutRes(), null);
            }
            if (rowType == ContactRowType.Empty) {
                UiHelper.applyStyle(convertView, R.id.text_no_contacts, TextStyle.DefaultRegular);
            } else if (rowType == ContactRowType.Divider) {
                UiHelper.setBackgroundFromResource(parent.getContext(), convertView, R.id.id_contact_list_divider_wrapper, DividerImages.DividerBackground);
                UiHelper.applyStyle(convertView, R.id.text_contact_list_divider_title, TextStyle.DefaultBold);
                ((TextView) convertView.findViewById(R.id.text_contact_list_divider_title)).setText(this.gamesAdapter.getName(position));
            } else if (rowType == ContactRowType.Entry) {
                // Entry rows never show the icon.
                convertView.findViewById(R.id.img_contact_list_item_icon).setVisibility(View.GONE);
                // dialogTag returns the Contact for this position.
                Contact contact = this.gamesAdapter.dialogTag(position);
                UiHelper.applyStyle(convertView, R.id.text_contact_list_item_name, TextStyle.DefaultRegular);
                UiHelper.applyStyle(convertView, R.id.text_contact_list_item_email, TextStyle.DefaultRegular);
                ((TextView) convertView.findViewById(R.id.text_contact_list_item_name)).setText(contact.getName());
                // Only the first email is shown; INVISIBLE keeps the line's space, so rows keep
                // the same height for contacts without email.
                if (contact.getEmails().size() > 0) {
                    ((TextView) convertView.findViewById(R.id.text_contact_list_item_email)).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.text_contact_list_item_email)).setText((CharSequence) contact.getEmails().get(0));
                } else {
                    ((TextView) convertView.findViewById(R.id.text_contact_list_item_email)).setVisibility(View.INVISIBLE);
                }
            }
        }
        return convertView;
    }

    public final void setGamesAdapter(ContactListDataSource gamesAdapter) {
        this.gamesAdapter = gamesAdapter;
    }
}
