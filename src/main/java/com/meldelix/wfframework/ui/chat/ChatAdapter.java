package com.meldelix.wfframework.ui.chat;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.ChatImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The adapter for a ChatView
 */
public class ChatAdapter extends BaseAdapter {

    private ChatMessageSource dataSource;
    private final Context context;

    /**
     * Construct a ChatAdapter.
     *
     * @param context The context in which to use this adapter.
     */
    public ChatAdapter(final Context context) {
        this.context = context;
    }

    /**
     * Sets the data source for this adapter.
     *
     * @param dataSource The data source.
     */
    public final void setDataSource(ChatMessageSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Retrieves the data source for this adapter.
     *
     * @return The data source.
     */
    public ChatMessageSource getDataSource() {
        return this.dataSource;
    }

    @Override
    public int getCount() {
        // Zero rows until a data source is set.
        return this.dataSource == null ? 0 : this.dataSource.getMessageCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is the view type. It stays below getViewTypeCount because the count is the
        // enum size.
        return this.dataSource.getMessageType(position).ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // One recycle bucket per ChatMessageType, so a recycled view always matches its row's
        // type.
        ChatMessageType[] values = ChatMessageType.values();
        return values.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects. Rows are read from the data source by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageType type = this.dataSource.getMessageType(position);
        View view;
        if (convertView == null) {
            // inflate with a parent attaches the layout and returns the parent, so view is the new
            // RelativeLayout wrapper.
            view = inflateItem(type, LayoutInflater.from(this.context), new RelativeLayout(context));

            // Bubble styling is applied only on inflation. Recycled views keep it because they
            // come from the same type bucket.
            switch (type) {
                case YourChat:
                    UiHelper.setBackgroundFromResource(context, view, ViewIds.chat_item_text, ChatImages.ChatBubblePlayer1);
                    UiHelper.applyStyle(view, ViewIds.chat_item_text, TextStyle.DefaultRegular);
                    break;
                case TheirChat:
                    UiHelper.setBackgroundFromResource(context, view, ViewIds.chat_item_text, ChatImages.ChatBubblePlayer2);
                    UiHelper.applyStyle(view, ViewIds.chat_item_text, TextStyle.DefaultRegular);
                    break;
                default:
                    break;
            }
        } else {
            view = convertView;
        }

        // Binding runs on every call, for new and recycled views alike.
        switch (type) {
            case YourChat:
            case TheirChat:
                // showTime carries the pending flag. The base bindText does not use it.
                bindText(view, dataSource.getMessageText(position), type, dataSource.isTimeShown(position), position);
                break;
            case DateTime:
                bindDate(view, dataSource.dialogTag(position));
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Binds the text data of a chat item to view. Always executed on main
     * thread. Do not perform disk or network IO here.
     *
     * @param view     The view to bind the data to.
     * @param text     The text for this item.
     * @param type     The type of item. Useful if you have more than one view
     *                 with the text in a different location or style.
     * @param position The index of the chat item from the adapter
     */
    protected void bindText(View view, String text, ChatMessageType type, boolean showTime, int position) {
        if (view != null) {
            ((TextView) view.findViewById(ViewIds.chat_item_text)).setText(text);
        }
    }

    protected void bindDate(View view, Date date) {
        if (view != null && date != null) {
            String timeFormat = "MMM dd, yyyy h:mm a";
            try {
                // A 24-hour setting shows 15:05 instead of 3:05 PM. A missing setting keeps the
                // 12-hour pattern.
                if (Settings.System.getInt(view.getContext().getContentResolver(), Settings.System.TIME_12_24) == 24) {
                    timeFormat = "MMM dd, yyyy H:mm";
                }
            } catch (Settings.SettingNotFoundException ignored) {
            }
            // Built on each bind with the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
            ((TextView) view.findViewById(ViewIds.chat_item_text)).setText(dateFormat.format(date));
        }
    }

    /**
     * Retrieves the context for this adapter.
     *
     * @return The Context used to bind views to this adapter.
     */
    protected final Context getContext() {
        return this.context;
    }

    /**
     * Inflates a view for a certain chat type into the given parent.
     *
     * @param viewType: This is the type of view to inflate.
     * @return the inflated view, or null for an unhandled type.
     */
    protected View inflateItem(ChatMessageType viewType, LayoutInflater inflater, ViewGroup parent) {
        // Returns null for a type not listed here.
        switch (viewType) {
            case YourChat:
                return inflater.inflate(LayoutIds.chat_item_yours, parent);
            case TheirChat:
                return inflater.inflate(LayoutIds.chat_item_theirs, parent);
            case DateTime:
                return inflater.inflate(LayoutIds.chat_item_date, parent);
            default:
                return null;
        }
    }
}
