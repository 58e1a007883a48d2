/*
 * Shows the menu as a list of the options its filter allows, in enum order. It acts as the
 * adapter's provider of count, icon, title and badge by index. The filter must be set before
 * refreshItems() or getBadgeText(), since both call it. The list stays empty until refreshItems()
 * runs. A tap passes the chosen option and the row's screen rectangle to the selection listener.
 */
package com.meldelix.words_intl.ui.gameslist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.meldelix.wfframework.NavigationImages;
import com.meldelix.wfframework.ResourceValues;
import com.meldelix.wfframework.ServiceLocator;
import com.meldelix.wfframework.ui.general.UiHelper;
import com.meldelix.words_intl.R;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends RelativeLayout implements AdapterView.OnItemClickListener, MenuOptionProvider
{
    // ------- Instance data -------

    private List<MenuOption> items;

    private ListView listView;
    private MenuOptionAdapter menuAdapter;
    
    private MenuOptionFilter itemSource;
    private MenuSelectionListener itemListener;

    // ------- Constructor methods -------

    public MenuView(Context context)
    {
        super(context);
        this.setupViews();
    }

    public MenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setupViews();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.setupViews();
    }

    // ------- Public methods -------

    public final void setItemSource(MenuOptionFilter itemSource)
    {
        this.itemSource = itemSource;
    }

    public final void setItemListener(MenuSelectionListener itemListener)
    {
        this.itemListener = itemListener;
    }

    // ------- Private methods -------

    private void setupViews()
    {
        // The list is created before inflation so that getCount() works as soon as the adapter is
        // attached.
        this.items = new ArrayList<MenuOption>();

        LayoutInflater.from(this.getContext()).inflate(R.layout.wffwk_menu, this);

        // Tablets use the navigation background and other devices use the list background.
        if (ServiceLocator.isTablet())
        {
            UiHelper.setBackgroundFromResource(this.getContext(), this.getRootView(), NavigationImages.Background);
        }
        else
        {
            UiHelper.setBackgroundFromResource(this.getContext(), this.getRootView(), NavigationImages.ListBackground);
        }

        this.listView = (ListView) this.findViewById(R.id.list_menu_list);
        this.listView.setDivider(null);
        this.listView.setDividerHeight(0);

        this.menuAdapter = new MenuOptionAdapter();

        this.listView.setAdapter(menuAdapter);
        this.listView.setOnItemClickListener(this);

        // The adapter reads count, icons, titles and badges from this view through the provider
        // interface.
        this.menuAdapter.setProvider(this);
    }

    public final void refreshItems()
    {
        // Rebuilding in enum order keeps list positions equal to indexes into items.
        this.items.clear();

        MenuOption[] options = MenuOption.values();

        for (MenuOption option : options)
        {
            if (this.itemSource.isAllowed(option))
            {
                this.items.add(option);
            }
        }

        this.menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int index, long id)
    {
        // Taps are ignored when the index is out of range or there is no listener.
        if ((this.items != null) && (index >= 0) && (index < this.items.size())
            && (this.itemListener != null))
        {
            MenuSelectionListener listener = this.itemListener;
            MenuOption option = this.items.get(index);

            int[] screenCoords = null;

            if (item != null)
            {
                // The context must be an Activity for the cast below. The top of the visible
                // display frame is taken as the status bar height.
                Rect statusBarRect = new Rect();
                ((Activity) this.getContext()).getWindow().getDecorView()
                                              .getWindowVisibleDisplayFrame(statusBarRect);
                int statusBarHeight = statusBarRect.top;

                // The array holds left, top, right and bottom. Right and bottom are computed
                // before top is moved up by twice the status bar height. A 200 by 50 row at (0,
                // 300) with a 25-pixel bar gives 0, 250, 200, 350.
                screenCoords = new int[] { 0, 0, 0, 0 };
                item.getLocationOnScreen(screenCoords);
                screenCoords[2] = screenCoords[0] + item.getWidth();
                screenCoords[3] = screenCoords[1] + item.getHeight();
                screenCoords[1] -= statusBarHeight * 2;
            }

            listener.onMenuOptionSelected(option, screenCoords);
        }
    }
    
    // ------- MenuOptionProvider implementation -------

    @Override
    public final int getCount()
    {
        return this.items.size();
    }

    @Override
    public final int getIconResId(int index)
    {
        // The option's icon value is mapped through ResourceValues to get a resource id.
        return ResourceValues.getInstance().getValue(this.items.get(index).getIcon());
    }

    @Override
    public final String getTitle(int index)
    {
        return this.getResources().getString(this.items.get(index).getTitleResId());
    }

    @Override
    public final String getBadgeText(int index)
    {
        return this.itemSource.getBadgeText(this.items.get(index));
    }
    
    public final void setListEnabled(boolean value)
    {
        this.listView.setEnabled(value);
    }
}
