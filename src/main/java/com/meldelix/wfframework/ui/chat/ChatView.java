/*
 * Chat screen widget: an inflated layout with a title, a message list, an input field and a send
 * button. Rows come from a ChatAdapter bound to a ChatMessageSource, and text to send goes to a
 * ChatMessageListener; both are set by the owner. refresh rereads the source and shows or hides
 * the input depending on its timestamp.
 */
package com.meldelix.wfframework.ui.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.toybox.ServiceLocator;
import com.meldelix.wfframework.ChatImages;
import com.meldelix.wfframework.LayoutIds;
import com.meldelix.wfframework.ResourceKey;
import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ViewIds;
import com.meldelix.wfframework.ui.general.UiHelper;

/**
 * View for the chat activity.
 */
public class ChatView extends RelativeLayout implements View.OnClickListener, View.OnKeyListener,
        AdapterView.OnItemClickListener, EditText.OnEditorActionListener {

    /**
     * Its text is sent by sendFromInput and cleared only by the owner through setInputText or
     * clearInput.
     */
    protected EditText inputField;
    /**
     * The send button
     */
    protected Button sendButton;
    /**
     * The title view
     */
    protected TextView titleView;
    /**
     * The list of messages
     */
    protected ListView listView;
    /**
     * The listener
     */
    protected ChatMessageListener listener;
    private ChatAdapter adapter;
    /**
     * Also passed to the adapter, so the title and the rows come from one source.
     */
    private ChatMessageSource dataSource;

    public ChatView(Context context) {
        super(context);
        // Every constructor builds the child views at once, so the fields are set before any other
        // method runs.
        initViews();
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.chat_view, this);

        this.inputField = (EditText) findViewById(ViewIds.chat_input);
        this.sendButton = (Button) findViewById(ViewIds.chat_send_button);
        this.sendButton.setOnClickListener(this);
        this.inputField.setOnEditorActionListener(this);

        this.titleView = (TextView) findViewById(ViewIds.chat_title);

        // The adapter must exist before the list is given it below; subclasses can override
        // createAdapter to supply their own.
        createAdapter();

        this.listView = (ListView) findViewById(ViewIds.chat_list);
        this.listView.setDividerHeight(0);
        this.listView.setFocusable(false);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);

        // Taps on the chat area outside its children reach onClick as this view and hide the
        // keyboard.
        setOnClickListener(this);

        applyStyles();
    }

    /**
     * Creates the ChatAdapter which will show the list of chat items
     */
    protected void createAdapter() {
        this.adapter = new ChatAdapter(getContext());
    }

    protected final void setChatAdapter(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Retrieves the ChatAdapter which returns the view for the list of chat
     * items.
     *
     * @return The ChatAdapter.
     */
    public final ChatAdapter getChatAdapter() {
        return this.adapter;
    }

    /**
     * Applies additional styles to views in this view.
     */
    protected void applyStyles() {
        // The send button gets the chat send image as background and the input the default regular
        // text style.
        UiHelper.setBackgroundFromResource(this.getContext(), this.findViewById(ViewIds.chat_send_button),
                (ResourceKey) ChatImages.ChatSendButton);
        UiHelper.applyStyle(inputField, TextStyle.DefaultRegular);
    }

    /**
     * Refreshes the data from the data source.
     */
    public void refresh() {
        // Needs setDataSource first, since the title and timestamp are read from the source.
        adapter.notifyDataSetChanged();
        if (titleView != null) {
            titleView.setText(dataSource.getSenderName());
        }
        // Selects the position equal to the row count to move the list to its end after new rows
        // arrive.
        listView.setSelection(this.adapter.getCount());
        // A timestamp of -1 means no game is loaded, so input and send are both disabled and
        // hidden.
        if (dataSource.getTimestamp() == -1) {
            sendButton.setEnabled(false);
            sendButton.setVisibility(View.INVISIBLE);
            inputField.setEnabled(false);
            inputField.setVisibility(View.INVISIBLE);
        } else {
            sendButton.setEnabled(true);
            sendButton.setVisibility(View.VISIBLE);
            inputField.setEnabled(true);
            inputField.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the message from the ChatInputView.
     *
     * @param message The message to show.
     */
    public final void setInputText(String message) {
        this.inputField.setText(message);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.chat_send_button) {
            sendFromInput();
        } else if (view == this) {
            hideKeyboard();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // With a key event, only its first ACTION_DOWN sends, so one Enter press does not send
        // twice; soft keyboard actions come with a null event and send directly.
        if (v.getId() == ViewIds.chat_input) {
            if (event != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                        sendFromInput();
                        return true;
                    }
                }
            } else {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    sendFromInput();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKey(View view, int k, KeyEvent event) {
        // Sends on key release only, so a held key sends once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (k == KeyEvent.KEYCODE_ENTER) {
                sendFromInput();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        hideKeyboard();
    }

    /**
     * Sets the callback to call when the send button is pressed.
     *
     * @param listener The ChatMessageListener.
     */
    public final void setInputListener(ChatMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the datasource for chat items.
     *
     * @param dataSource a ChatMessageSource
     */
    public final void setDataSource(ChatMessageSource dataSource) {
        this.dataSource = dataSource;
        adapter.setDataSource(dataSource);
    }

    public final void clearInput() {
        if (this.inputField != null) {
            this.inputField.setText("");
        }
    }

    /**
     * The keyboard is hidden only when cached_moves_chats is off; empty text is ignored and the
     * field is not cleared here.
     */
    private void sendFromInput() {
        if (!ServiceLocator.getEventBus().isEnabled("cached_moves_chats")) {
            hideKeyboard();
        }
        if (this.listener != null && inputField.getText().toString().length() > 0)
            this.listener.onMessageSent(inputField.getText().toString());

    }

    public final void focusInput() {
        inputField.requestFocus();
        // Shows the soft keyboard for the field after it takes focus.
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void hideKeyboard() {
        // Focus moves to the focus target view first so the input field loses focus before the
        // keyboard is hidden.
        View layout = findViewById(ViewIds.chat_focus_target);
        if (layout != null) {
            layout.requestFocus();
        }
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }
}
