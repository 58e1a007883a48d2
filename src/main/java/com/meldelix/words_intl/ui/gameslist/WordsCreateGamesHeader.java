/*
 * Supplies the header view for the create-games screen, using the same layout resource in
 * getLayoutId and initViews, so the two should change together. Building the views inflates that
 * layout into the header, styles its title bold, and makes the header follow its parent's pressed
 * and focused state.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.meldelix.wfframework.TextStyle;
import com.meldelix.wfframework.ui.general.ActivityHeader;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

public class WordsCreateGamesHeader extends ActivityHeader {

    public WordsCreateGamesHeader(Context context) {
        super(context);
    }

    public WordsCreateGamesHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordsCreateGamesHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.wwf_creategames_header;
    }

    @Override
    protected final void initViews(Context context) {
        // Layout inflation.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to the header, so
        // findViewById below searches them.
        inflater.inflate(R.layout.wwf_creategames_header, this);

        // TextViews
        TextView titleTextView = (TextView) findViewById(R.id.txt_creategames_title);
        UiHelper.applyStyle(titleTextView, TextStyle.DefaultBold);

        // The header takes its drawable state from its parent, so a pressed parent row shows the
        // header as pressed too.
        setDuplicateParentStateEnabled(true);
    }
}
