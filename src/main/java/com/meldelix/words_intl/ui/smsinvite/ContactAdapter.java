/*
 * Builds the rows of the SMS invite contact list. An empty list gets a placeholder cell, header
 * positions get section dividers, and contact positions get check box rows whose taps toggle
 * selection. All row data comes from getContactList(). For contact rows that list is cast to
 * ContactSelection, which reads and writes the selection state. View holders are stored on each
 * row under the R.integer.tag_view_holder key, so recycled rows skip findViewById. Searching goes
 * through ContactFilter: getSections builds new section data from the prefix, then setData and
 * notifyDataSetChanged redraw the list.
 */
package com.meldelix.words_intl.ui.smsinvite;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.toybox.contacts.Contact;
import com.meldelix.wfframework.ui.gameslist.ContactListAdapter;
import com.meldelix.words_intl.R;

public class ContactAdapter extends ContactListAdapter implements Filterable {

    public ContactAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Starts from the recycled row, if any; it is replaced only when it is null or when the
        // list is empty.
        View v = convertView;

        // Show a placeholder cell when the contact list is empty
        if (getContactList().getCount() == 0) {
            // An empty list yields this placeholder on every call, even when a recycled view is
            // passed in, so no holder is attached and no binding runs.
            v = View.inflate(context, R.layout.wffwk_no_contacts_cell, null);
        } else {
            if(v == null) {
                // The layout is chosen by row kind only when no recycled view exists; a recycled
                // view is reused as given.
                int resource;
                if (getContactList().isHeader(position)) {
                    resource = R.layout.wffwk_contacts_divider;
                } else {
                    resource = R.layout.wwf_sms_contact_list_item;
                }
                v = View.inflate(context, resource, null);

                if (getContactList().isHeader(position)) {
                    // A header row becomes a divider only when isLargeList() is true. Otherwise a
                    // fresh empty view is returned.
                    if(!getContactList().isLargeList()) {
                        // Returned before any holder is attached, so this view carries no tag and
                        // never reaches the binding below.
                        View view = View.inflate(context, R.layout.wffwk_empty_view, null);
                        return view;
                    }
                    DividerViewHolder viewHolder = new DividerViewHolder();
                    viewHolder.dividerText = (TextView)v.findViewById(R.id.text_divider);
                    viewHolder.dividerContainer = (RelativeLayout)v.findViewById(R.id.divider_container);
                    // Holders are stored under the R.integer.tag_view_holder key, and the binding
                    // steps below read them back and cast them by row kind.
                    v.setTag(R.integer.tag_view_holder, viewHolder);
                } else {
                    ContactViewHolder viewHolder = new ContactViewHolder();
                    viewHolder.nameText = (TextView)v.findViewById(R.id.text_name);
                    viewHolder.checkBox = (CheckBox)v.findViewById(R.id.contact_check_box);
                    v.setTag(R.integer.tag_view_holder, viewHolder);
                }
            }

            // Binding runs for both fresh and recycled rows; a header in a list that is not large
            // is returned unchanged.
            if (getContactList().isHeader(position)) {
                if(getContactList().isLargeList()) {
                    String tag = getContactList().getName(position);
                    DividerViewHolder viewHolder = (DividerViewHolder) v.getTag(R.integer.tag_view_holder);

                    // When the layout has no R.id.text_divider, dividerText is null and nothing is
                    // bound.
                    if (viewHolder.dividerText != null) {
                        viewHolder.dividerText.setText(tag);
                        // getSectionStart supplies a drawable resource id that becomes the
                        // divider's background.
                        viewHolder.dividerContainer.setBackgroundResource(getContactList().getSectionStart(position));
                    }
                }
            } else {
                final ContactViewHolder contactHolder = (ContactViewHolder) v.getTag(R.integer.tag_view_holder);
                // dialogTag maps the list position to the Contact shown in this row.
                final Contact contact = getContactList().dialogTag(position);

                if (contactHolder.nameText != null) {
                    contactHolder.nameText.setText(contact.getName());
                    // The check box mirrors the ContactSelection state and is made non-clickable,
                    // so taps reach the row's click listener set below.
                    contactHolder.checkBox.setChecked(((ContactSelection) getContactList()).isSelected(contact));
                    contactHolder.checkBox.setClickable(false);
                }
                // Each bind makes a new listener that captures this row's holder and contact. A
                // tap flips the selection and updates the check box directly, without notifying
                // the adapter.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if(contactHolder.nameText != null) {
                            if(((ContactSelection) getContactList()).isSelected(contact)) {
                                contactHolder.checkBox.setChecked(false);
                                ((ContactSelection) getContactList()).deselectContact(contact);
                            } else {
                                contactHolder.checkBox.setChecked(true);
                                ((ContactSelection) getContactList()).selectContact(contact);
                            }
                            
                        }

                    }
                });
            }
        }
        return v;
    }

    @Override
    public Filter getFilter() {
        // A new ContactFilter is created on each call.
        return new ContactFilter();
    }

    class ContactFilter extends Filter {

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {

            // Null values leave the current data untouched; otherwise the sections from
            // performFiltering replace the list data and the rows are redrawn.
            if (results.values != null) {
                getContactList().setData(results.values);
                notifyDataSetChanged();
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults filterResults = new FilterResults();
            // Android's Filter runs this off the UI thread. getSections turns the typed prefix
            // into filtered section data, which publishResults applies later on the UI thread.
            filterResults.values = getContactList().getSections(prefix.toString());
            return filterResults;
        }
    }
}
