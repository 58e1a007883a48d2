/*
 * Shows a gallery of themes with select, cancel and shop buttons, and reports choices to a
 * ThemeSelectListener. Every constructor inflates the layout and wires the listeners before any
 * data arrives. Callers set the listener and a ThemeListProvider, then call loadThemes, which
 * builds the adapter and preselects the current theme. Bitmaps fetched through getThemeBitmap stay
 * cached per view until releaseBitmaps recycles them; createReflectedBitmap is a standalone image
 * helper.
 */
package com.meldelix.words_intl.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.meldelix.words_intl.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectThemeView extends RelativeLayout {
    private Button selectButton;
    private Button cancelButton;
    private Button shopButton;
    ThemeSelectListener listener;
    Gallery themeGallery;
    /**
     * Keyed by asset name. getThemeBitmap fills it only with non-null bitmaps, and releaseBitmaps
     * empties it.
     */
    Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private ThemeListProvider themeDataSource;
    private ThemeGalleryAdapter galleryAdapter;
    /**
     * The theme comes from the tapped view's ThemeViewHolder tag, so a view without one is
     * ignored; taps are also dropped while no listener is set.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ThemeViewHolder holder = (ThemeViewHolder) view.getTag();
            if (holder != null) {
                if (listener != null) {
                    listener.onThemeSelected(holder.theme);
                }
            }
        }
    };
    /**
     * Reports the gallery's current selection rather than a tapped view, so a theme reached by
     * scrolling can be confirmed without tapping it.
     */
    private OnClickListener selectClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // With an empty gallery getSelectedItem returns null, and nothing is reported.
                ThemeItem item = (ThemeItem)themeGallery.getSelectedItem();
                if (item != null) {
                    listener.onThemeSelected(item);
                }
            }
        }
    };

    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onDismiss();
            }
        }
    };

    private OnClickListener shopClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onApply();
            }
        }
    };

    // Returns the cached bitmap for the name, loading and caching it on a miss.
    static Bitmap getThemeBitmap(SelectThemeView view, String name) {
        Bitmap bitmap = view.bitmapCache.get(name);
        if (bitmap == null) {
            bitmap = com.meldelix.toybox.ServiceLocator.getTracker().loadBitmap(name);
            // A failed load is not cached, so the next call for the same name tries again.
            if (bitmap != null) {
                view.bitmapCache.put(name, bitmap);
            }
        }
        return bitmap;
    }

    public SelectThemeView(Context context) {
        super(context);
        initViews();
    }

    public SelectThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The find calls need the layout already inflated into this view, so inflation must come
     * first.
     */
    private void initViews () {
        final LayoutInflater li = LayoutInflater.from(getContext());
        li.inflate(R.layout.wwf_select_theme, this);

        selectButton = (Button) findViewById(R.id.select_theme_select_button);
        selectButton.setOnClickListener(selectClickListener);

        cancelButton = (Button) findViewById(R.id.select_theme_cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        shopButton = (Button) findViewById(R.id.select_theme_shop);
        shopButton.setOnClickListener(shopClickListener);

        themeGallery = (Gallery)findViewById(R.id.select_theme_gallery);
        themeGallery.setOnItemClickListener(itemClickListener);
    }

    public final void setListener(ThemeSelectListener listener) {
        this.listener = listener;
    }

    public final void setThemeDataSource(ThemeListProvider provider){
        this.themeDataSource = provider;
    }

    public final void loadThemes(){
        // setThemeDataSource must have been called first, because themeDataSource is used without
        // a null check.
        List<ThemeItem> themes = themeDataSource.getThemes();
        String currentTheme = themeDataSource.getThemeName();
        galleryAdapter = new ThemeGalleryAdapter(this, themes);
        themeGallery.setAdapter(galleryAdapter);
        // The provider's theme name is matched against each item's previewAsset, and the first
        // match wins. With no match or a null name, the gallery keeps the adapter's default
        // position.
        if (null != currentTheme) {
            for (int i = 0; i < themes.size(); i++) {
                if (currentTheme.equals(themes.get(i).previewAsset)) {
                    themeGallery.setSelection(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Recycled bitmaps can no longer be drawn, so the cache is emptied; later lookups load them
     * again.
     */
    public final void releaseBitmaps() {
        if (bitmapCache != null) {
            for (Bitmap bm : bitmapCache.values()) {
                if (bm != null) {
                    bm.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap with the image on top and a fading, flipped strip below it;
     * the caller owns the result.
     */
    public static Bitmap createReflectedBitmap(Bitmap originalImage) {
        final int reflectionGap = 4;
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        // For a 100x200 image, rows 50 to 99 (starting at height/4, height/4 tall) are flipped by
        // the -1 y scale into a 100x50 strip.
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
                height / 4, width, height / 4, matrix, false);
        // The output is a quarter taller, 100x250 in the example. The original fills rows 0 to
        // 199, a 4-pixel white gap follows, and the strip starts at row 204.
        Bitmap bitmap = Bitmap.createBitmap(width,
                (height + height / 4), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(originalImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        defaultPaint.setColor(Color.WHITE);
        canvas.drawRect(0, height, width, height + reflectionGap, defaultPaint);
        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
        reflectionImage.recycle();
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0,
                originalImage.getHeight(), 0, bitmap.getHeight()
                + reflectionGap, 0x70FFFFFF, 0x00FFFFFF,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's. The
        // gap and the reflection therefore fade from alpha 0x70 to transparent instead of being
        // painted over.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, height, width, bitmap.getHeight()
                + reflectionGap, paint);
        return bitmap;
    }
}
