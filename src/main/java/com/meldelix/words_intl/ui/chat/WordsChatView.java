/*
 * Chat view that styles the chat panel differently on phones and tablets and only allows sending
 * when there is input. On phones, initViews wires the header button and the list's size callbacks
 * to this view. A shrinking list then marks the footer selected, and onClick uses that state to
 * decide whether the send button sends or only focuses the input. The text watcher keeps the send
 * button disabled while the field is empty, and the adapter is a WordsChatAdapter.
 */
package com.meldelix.words_intl.ui.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.ChatImages;
import com.meldelix.wfframework.InputImages;
import com.meldelix.wfframework.LayoutImages;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ui.chat.ChatView;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public class WordsChatView extends ChatView implements TextWatcher, ChatFooterListener
{
    public WordsChatView(Context context)
    {
        super(context);
    }

    public WordsChatView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public WordsChatView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Runs after the base class has set up sendButton and inputField, which are used at the end.
     * If a header drawable cannot be allocated, the back button is hidden; a failed send icon is
     * left blank.
     */
    @Override
    protected final void initViews()
    {
        super.initViews();

        ImageButton leaveButton = (ImageButton) findViewById(R.id.id_chat_button_header);

        if (ServiceLocator.isTablet() == false)
        {
            leaveButton.setOnClickListener(this);
            ((WordsChatListView) findViewById(R.id.chat_list)).setSizeChangedListener(this);

            try
            {
                leaveButton.setBackgroundResource(R.drawable.button_header_blue_states);
                leaveButton.setImageResource(R.drawable.header_button_icon_back);
            }
            catch (OutOfMemoryError e)
            {
                leaveButton.setVisibility(GONE);
            }

            ImageView sendIcon = (ImageView) findViewById(R.id.button_send_icon);
            try
            {
                sendIcon.setBackgroundResource(R.drawable.header_button_icon_chat);
            }
            catch (OutOfMemoryError e)
            {

            }
        }

        // Starts disabled because the field is empty until afterTextChanged reports otherwise.
        sendButton.setEnabled(false);
        inputField.addTextChangedListener(this);
    }

    /**
     * On phones, the header button triggers a refresh, and tapping send while the footer is not
     * selected only focuses the input. A selected footer or any other view falls through to the
     * base handler, and tablets always use the base handler.
     */
    @Override
    public void onClick(View view)
    {
        if (ServiceLocator.isTablet() == false)
        {
            if (view.getId() == R.id.id_chat_button_header)
                listener.onRefresh();
            else if (view.getId() == R.id.chat_send_button && !((RelativeLayout) findViewById(R.id.id_chat_footer)).isSelected())
                focusInput();
            else
                super.onClick(view);
        }
        else
            super.onClick(view);
    }

    @Override
    protected final void applyStyles()
    {
        if (ServiceLocator.isTablet() == false)
        {
            UiHelper.setBackgroundFromResource(getContext(), getRootView(), R.id.chat_list, ChatImages.ChatListBackground);
            UiHelper.setBackgroundFromResource(getContext(), inputField, ChatImages.ChatInputField);
            UiHelper.setBackgroundFromResource(getContext(), sendButton, ChatImages.ChatSendButton);
        }
        else
        {
            UiHelper.setBackgroundFromResource(getContext(), getRootView(), R.id.id_chat_tablet_header, LayoutImages.ContentHeaderRight);
            UiHelper.setBackgroundFromResource(getContext(), getRootView(), R.id.footer, LayoutImages.ContentFooterRight);
            UiHelper.setBackgroundFromResource(getContext(), inputField, InputImages.InputField);
            UiHelper.setBackgroundFromResource(getContext(), getRootView(), R.id.id_chat_empty_view, LayoutImages.GameListChatBackground);
            UiHelper.setImageFromResource(getContext(), getRootView(), R.id.img_chat_list_insert, InputImages.EmptyViewImage);
            UiHelper.setBackgroundFromResource(getContext(), sendButton, InputImages.SubmitBackground);

            // With no SubmitIcon value, the default of -1 skips this block and the button keeps
            // its background only; otherwise the icon sits above the send label.
            int resourceId = ResourceValues.getInstance().getValueOrDefault(InputImages.SubmitIcon, -1);

            if (resourceId >= 0)
            {
                sendButton.setCompoundDrawablesWithIntrinsicBounds(0, resourceId, 0, 0);
                sendButton.setText(R.string.txt_send);
            }
        }
    }

    @Override
    public final void refresh()
    {
        super.refresh();

        // On tablets the placeholder image shows only while the adapter has no rows.
        if (ServiceLocator.isTablet())
        {
            if (getChatAdapter().getCount() == 0)
                findViewById(R.id.img_chat_list_insert).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.img_chat_list_insert).setVisibility(View.GONE);
        }
    }

    /**
     * The adapter casts the data source to ChatAvatarSource, so the source must implement it.
     */
    @Override
    protected final void createAdapter()
    {
        setChatAdapter(new WordsChatAdapter(getContext()));
    }

    /**
     * The footer's selected state is what onClick checks before sending.
     */
    @Override
    public final void onFooterSelected()
    {
        ((RelativeLayout) findViewById(R.id.id_chat_footer)).setSelected(true);
    }

    @Override
    public final void onFooterDeselected()
    {
        ((RelativeLayout) findViewById(R.id.id_chat_footer)).setSelected(false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Any character, even a space, enables sending; only an empty field disables it. For
        // example, "" disables and " " enables.
        if ("".equals(inputField.getText().toString()))
            sendButton.setEnabled(false);
        else
            sendButton.setEnabled(true);
    }
}
