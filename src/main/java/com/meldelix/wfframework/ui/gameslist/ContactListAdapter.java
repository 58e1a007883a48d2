/*
 * Feeds a list from a ContactListDataSource whose rows are either section headers or contacts,
 * plus a single empty-state row when the source holds nothing. getCount, getItemViewType, getView
 * and isEnabled branch in the same order: empty source first, then header versus contact, so row
 * types and recycled views stay matched. The SectionIndexer methods map the source's section names
 * to list positions and back for a fast-scroll index bar. setContactList must be called before the
 * list asks for rows, because getCount is the only method that checks for a null source.
 */
package com.meldelix.wfframework.ui.gameslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.meldelix.toybox.contacts.Contact;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ViewIds2;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer {

  protected final Context context;

  /**
   * getView, getItemViewType, isEnabled and the indexer methods read this without a null check, so
   * it must be set before the adapter is attached.
   */
  private ContactListDataSource contactList;

	/** Default Constructor */
	public ContactListAdapter(Context context) {

		this.context = context;
	}

  public final ContactListDataSource getContactList() {

    return this.contactList;
  }

  public final void setContactList(ContactListDataSource contactList) {

    this.contactList = contactList;
  }

	@Override
	public int getCount() {

		if (this.contactList == null) {
			return 0;
    }

		// An empty source still reports one row, so the empty-state layout has a position to fill;
		// 0 contacts gives a count of 1, while 12 entries give 12.
		int count = this.contactList.getCount();

		// show a empty list when there are no contacts
		if (count == 0) {
			count = 1;
    }

		return count;
  }

	@Override
	public Object getItem(int position) {

		// Rows are never exposed as items; getView reads the data source by position instead.
		return null;
  }

	@Override
	public long getItemId(int position) {

		return position;
  }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// link the ui kit views

    if (this.contactList.getCount() == 0) {
			// A new empty-state view is inflated on every call; convertView is not reused here.
			return View.inflate(context, LayoutIds.contact_list_empty, null);
		} else {
      // Only freshly inflated views get a holder; a recycled convertView is expected to already
      // carry the holder for its row type, which holds because getItemViewType gives headers and
      // contacts different types.
      if (view == null) {
        view = View.inflate(context,
            this.contactList.isHeader(position) ? LayoutIds.contact_list_header : LayoutIds.contact_list_item,
            null);
				if (this.contactList.isHeader(position)) {
					// When isLargeList() is false, a header is shown as a blank header and the view
					// just inflated is dropped.
					if (!this.contactList.isLargeList()) {
            return View.inflate(context, LayoutIds.contact_list_blank_header, null);
          }
          SubtitleViewHolder holder = new SubtitleViewHolder();

          holder.subtitleView = (TextView) view
              .findViewById(ViewIds.contact_header_text);

					// The holder goes under a keyed tag so the plain tag stays free; the lookups
					// further down use the same key.
					view.setTag(ViewIds2.secondId, holder);
				} else {
          TitleViewHolder holder = new TitleViewHolder();

          holder.titleView = (TextView) view
              .findViewById(ViewIds.contact_name_text);
					view.setTag(ViewIds2.secondId, holder);
        }
      }

			if (this.contactList.isHeader(position)) {
				// Section names are only written when isLargeList() is true, matching the inflate
				// branch above.
				if (this.contactList.isLargeList()) {
          String name = this.contactList.getName(position);

          SubtitleViewHolder holder = (SubtitleViewHolder) view.getTag(ViewIds2
              .secondId);

					if (holder.subtitleView != null) {
						holder.subtitleView.setText(name);
          }
        }
			} else {
        TitleViewHolder holder = (TitleViewHolder) view.getTag(ViewIds2.secondId);
				if (holder.titleView != null) {
					// place this section contact's name in the title view
          Contact model = this.contactList.dialogTag(position);
					holder.titleView.setText(model.getName());
        }
      }
    }

    return view;
	}

  @Override
	public int getViewTypeCount() {

		// The count must match getItemViewType's values: 0 header, 1 contact, 2 empty state.
		int typeCount = 3; // GUTTER, CONTACT, NOTHING TO SHOW
		return typeCount;
  }

  @Override
	public int getItemViewType(int position) {

		int type = 0; // GUTTER

    if (this.contactList.getCount() == 0) {
			type = 2;
		} else {
      if (this.contactList.isHeader(position)) {
				type = 0;
			} else {
				type = 1;
      }
    }

    return type;
	}

	@Override
	public boolean isEnabled(int position) {

    if (this.contactList.getCount() == 0) {
			return false;
    }

		/* the rows that show section names are not meant to be selected */
    if (this.contactList.isHeader(position)) {
			return false;
    }
		return true;
  }

	@Override
	public Object[] getSections() {

    return this.contactList.getNames();
  }

	// For the index Bar on the right
	@Override
	public int getPositionForSection(int section) {

		int index = 0;
    // A section past the end falls back to the first section, and with no names the result is
    // position 0; with 5 names, section 7 gives the position of names[0].
    if (this.contactList.getNames().length > section) {
      index = this.contactList.getSectionIndex(this.contactList.getNames()[section]);
    } else if (this.contactList.getNames().length > 0) {
      index = this.contactList.getSectionIndex(this.contactList.getNames()[0]);
		}
		return index;
  }

	@Override
	public int getSectionForPosition(int position) {

    if (this.contactList.isHeader(position) == false) {
      // A contact row is matched by the first character of its name, compared case-insensitively
      // with each section name; "anna" matches a section named "A".
      String name = (String.format("%c", contactList
          .dialogTag(position)
          .getName()
          .charAt(0)));
			int counter = 0;
      for (String model : this.contactList.getNames()) {
				if (model.equalsIgnoreCase(name)) {
					return counter;
        }
				counter++;
      }

		} else {
      // Header rows look up their own section name directly.
      return this.contactList.getSectionIndex(this.contactList.getName(position));
    }

		// Reached only when no section name matches the contact's first character.
		return 0;
  }

  static class TitleViewHolder {
    TextView titleView;
  }

  static class SubtitleViewHolder {
    TextView subtitleView;
  }

}
