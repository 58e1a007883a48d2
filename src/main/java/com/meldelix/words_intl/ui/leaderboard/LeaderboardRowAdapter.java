/*
 * List adapter that renders leaderboard entries as rows and also serves as the bitmap cache for
 * each row's profile image. getView fills a row from an entry: the rank shows as a medal or a
 * number, the score is shortened to millions, the name may be truncated, and the current user's
 * row is highlighted, with its rank and score kept for getCurrentRank and getCurrentScore. Profile
 * bitmaps go into a small cache keyed by id, which is cleared once when loading runs out of
 * memory.
 */
package com.meldelix.words_intl.ui.leaderboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ui.common.BitmapCache;
import com.meldelix.wfframework.ui.common.PlayerImageView;
import com.meldelix.words_intl.R;

import java.text.NumberFormat;
import java.util.List;

public final class LeaderboardRowAdapter extends BaseAdapter implements BitmapCache {

    protected final Context context;

    private List<LeaderboardEntry> rows;

    /**
     * When true, names of entries without a positive Facebook id lose their last two characters,
     * and other users' rows get no plus icon.
     */
    protected boolean truncateNames;

    private long userId;

    private NumberFormat numberFormat;

    /**
     * Built with 10; getView clears it on OutOfMemoryError before retrying a load.
     */
    private final com.meldelix.toybox.utils.BitmapCache imageCache = new com.meldelix.toybox.utils.BitmapCache(10);

    private final String ellipsis = "...";

    private final int truncateMargin = 2;

    private final boolean showGear;

    /**
     * Rank and score of the current user's row as last drawn; they stay 0 until that row has been
     * rendered.
     */
    private int currentRank;

    private double currentScore;

    public LeaderboardRowAdapter(Context context, List<LeaderboardEntry> rows, boolean truncateNames, boolean showGear) {
        this.context = context;
        this.rows = rows;
        this.truncateNames = truncateNames;
        // Read once; rows whose game user id matches get the "you" styling.
        userId = ServiceLocator.getMainModel().getCurrentUser().getId();
        this.showGear = showGear;
    }

    public final void setRows(List<LeaderboardEntry> rows) {
        this.rows = rows;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public final Object getItem(int position) {
        return getRow(position);
    }

    public final LeaderboardEntry getRow(int position) {
        // Positions past the end give null instead of throwing.
        return position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override
    public final int getItemViewType(int position) {
        LeaderboardEntry row = getRow(position);
        // Rows that are neither pinned nor visible are LeaderboardRow, and any pinned or visible
        // row is Divider; both types use the same layout in getView.
        return !row.isPinned && !row.isVisible ? RowType.LeaderboardRow.ordinal() : RowType.Divider.ordinal();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        LeaderboardEntry row = getRow(position);
        // The holder is stored under a resource-id tag, so recycled views reuse their lookups
        // instead of searching again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.weekly_leaderboard_row, null);
            RowHolder holder = new RowHolder();
            holder.rankLayout = (RelativeLayout) convertView.findViewById(R.id.layout_rank);
            holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
            holder.scoreText = (TextView) convertView.findViewById(R.id.text_score);
            holder.rankText = (TextView) convertView.findViewById(R.id.text_rank);
            holder.profileImage = (PlayerImageView) convertView.findViewById(R.id.image_profile);
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.image_rank);
            holder.gearIcon = (ImageView) convertView.findViewById(R.id.leaderboard_row_gear_icon);
            holder.plusIcon = (ImageView) convertView.findViewById(R.id.leaderboard_row_plus_icon);
            convertView.setTag(R.integer.tag_view_holder, holder);
            holder.profileImage.setImageCache(this);
        }
        RowHolder holder = (RowHolder) convertView.getTag(R.integer.tag_view_holder);
        double score = row.rawEntry.getScore();
        // Raw ranks are zero-based; e.g. raw 0 is shown as rank 1.
        int rank = row.rawEntry.getRank() + 1;

        holder.rankIcon.setVisibility(score >= 0 && rank < 4 ? View.VISIBLE : View.GONE);
        // Every rank sets the text and ranks 1 to 3 also pick a medal. Which of the two shows is
        // decided below.
        holder.rankText.setText(String.valueOf(rank));
        switch (rank) {
        case 1:
            holder.rankIcon.setImageResource(R.drawable.medal_1);
            break;
        case 2:
            holder.rankIcon.setImageResource(R.drawable.medal_2);
            break;
        case 3:
            holder.rankIcon.setImageResource(R.drawable.medal_3);
            break;
        default:
            holder.rankText.setText(String.valueOf(rank));
        }

        // Podium styling needs a non-negative score and rank 1 to 3; e.g. rank 2 with score 50
        // shows medal_2 on the podium background, while a negative score shows the number.
        if (score >= 0 && rank < 4) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankText.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.drawable.cellbg_podium);
        } else {
            holder.rankIcon.setVisibility(View.GONE);
            holder.rankText.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(0);
        }

        // Zero skips the formatter; every other score needs setNumberFormat called first. A
        // million or more is divided and suffixed, e.g. 2500000 with one decimal digit shows 2.5M.
        holder.scoreText.setText(score == 0 ? "0" : score >= 1000000 ? numberFormat.format(score / 1000000) + "M"
            : numberFormat.format(score));
        // An entry without a game blanks the name, tags the image 0 and hides the image and icons.
        if (row.game == null) {
            holder.nameText.setText("");
            holder.profileImage.setTag(0L);
            holder.profileImage.setVisibility(View.INVISIBLE);
            holder.gearIcon.setVisibility(View.GONE);
            holder.plusIcon.setVisibility(View.GONE);
        } else {
            holder.profileImage.setVisibility(View.VISIBLE);
            String displayName = row.getDisplayName();
            // Example: with truncation on and no Facebook id, "abcdef" fills the truncated-name
            // string with "abcd"; names of two characters or fewer stay whole.
            holder.nameText.setText(this.truncateNames && (row.game.getFacebookId() <= 0)
                && displayName.length() > truncateMargin
                ? context.getResources().getString(R.string.txt_leaderboards_truncated_name,
                    displayName.substring(0, displayName.length() - truncateMargin))
                    : displayName);
            holder.profileImage.setTag(row.rawEntry.getId());
            holder.profileImage.setUser(row.game);
            if (row.game.getUserId() == userId) {
                currentRank = rank;
                currentScore = score;
                // This background overrides the podium background chosen above.
                convertView.setBackgroundResource(R.drawable.cellbg_you);
                if (showGear) {
                    holder.gearIcon.setVisibility(View.VISIBLE);
                }
                holder.plusIcon.setVisibility(View.GONE);
                // A score of exactly 0 passes the podium check, so on the user's own row this
                // switches the medal back to the plain number.
                if (score == 0 && rank < 4) {
                    holder.rankIcon.setVisibility(View.GONE);
                    holder.rankText.setVisibility(View.VISIBLE);
                    holder.rankText.setText(String.valueOf(rank));
                }
            } else {
                holder.gearIcon.setVisibility(View.GONE);
                if (!this.truncateNames) {
                    holder.plusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.plusIcon.setVisibility(View.GONE);
                }
            }
            // On OutOfMemoryError the cache is emptied and the load is retried once; a second
            // failure leaves the image unloaded.
            try {
                holder.profileImage.loadImage();
            } catch (OutOfMemoryError e) {
                imageCache.clear();
                try {
                    holder.profileImage.loadImage();
                } catch (OutOfMemoryError e1) {
                }
            }

        }

        return convertView;
    }

    @Override
    public final Bitmap get(long userId) {
        return contains(userId) ? imageCache.getBitmap(userId) : null;
    }

    @Override
    public final void put(long userId, Bitmap image) {
        imageCache.putBitmap(userId, image);
    }

    @Override
    public final boolean contains(long userId) {
        return imageCache.getBitmap(userId) != null;
    }

    public final void setTruncateNames(boolean truncateNames) {
        this.truncateNames = truncateNames;
    }

    public final void setNumberFormat(NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
    }

    public final int getCurrentRank() {
        return currentRank;
    }

    public final double getCurrentScore() {
        return currentScore;
    }
}
