/*
 * Drives the theme list with one radio button per row and records the theme the user checks. The
 * constructor takes the theme list and the active theme from the shared configuration helper, and
 * sets mSelectItem to the row whose id matches; getView checks only that row. Checking a radio,
 * directly or through a row click, updates mSelectItem and the active theme. It then redraws the
 * list at the scroll position saved when scrolling last stopped, notifies the listener and writes
 * the theme id to the database. The adapter installs itself as the list's click and scroll
 * listener.
 */
package com.bravimex.cubes.view.UIThemes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.cubes.R;
import com.bravimex.cubes.helper.FolioConfigurationHelper;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioTheme;

import java.util.ArrayList;

public class FolioThemeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {


    private static final float IMG_RATIO = 2.5920398F;

    private Context mContext;
    private IFolioThemeAdapter mListener;


    private ArrayList<Object> mThemeList;
    private ListView mListView;
    private int mFirstItem = 0;
    private int mFirstItemTop = 0;
    private int mSelectItem = -1;

    private FolioTheme curTheme;
    private DatabaseHelper mDatabaseHelper;

    public FolioThemeAdapter(Context context, ListView listView, IFolioThemeAdapter listener) {
        this.mContext = context;
        this.mListView = listView;
        this.mListView.setOnItemClickListener(this);
        this.mListView.setOnScrollListener(this);
        this.mListener = listener;

        mThemeList = FolioConfigurationHelper.getmInstance().getmFolioThemes();

        curTheme = FolioConfigurationHelper.getmInstance().getmActiveTheme();

        mDatabaseHelper = new DatabaseHelper(context);

        // Entries are cast to FolioTheme, so the shared list must hold only themes. The first id
        // match wins; with no match or no active theme, mSelectItem stays -1.
        if (curTheme != null) {
            for (int i = 0; i < mThemeList.size(); i++) {
                if (curTheme.getId() == ((FolioTheme) mThemeList.get(i)).getId()) {
                    mSelectItem = i;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        if (mThemeList != null && mThemeList.size() > 0) {
            return mThemeList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void initImgHeight(ImageView img) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
        // Height follows the width in the layout params at a fixed ratio: a width of 520 px gives
        // (int)(520 / 2.5920398) = 200 px. The result only makes sense when the layout gives a
        // fixed pixel width.
        layoutParams.height = (int) (layoutParams.width / IMG_RATIO);
        img.setLayoutParams(layoutParams);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.folio_theme_item, parent, false);
            viewHolder.theme_button = convertView.findViewById(R.id.selected_button);
            viewHolder.theme_name = convertView.findViewById(R.id.theme_name);
            viewHolder.theme_img = convertView.findViewById(R.id.theme_show_img);
            initImgHeight(viewHolder.theme_img);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // With no matching theme the first row is shown as checked, though the active theme is not
        // changed until a radio is actually checked.
        if (mSelectItem == -1) {
            mSelectItem = 0;
        }

        viewHolder.theme_name.setText(((FolioTheme) mThemeList.get(position)).getName());

        // The listener is cleared before setChecked so that restoring a recycled row's state does
        // not fire the previous row's listener and count as a user choice.
        viewHolder.theme_button.setOnCheckedChangeListener(null);
        if (mSelectItem == position) {
            viewHolder.theme_button.setChecked(true);
        } else {
            viewHolder.theme_button.setChecked(false);
        }

        int snapshot = ((FolioTheme) mThemeList.get(position)).getSnapshot();
        Drawable snapshotDrawable = ContextCompat.getDrawable(mContext, snapshot);

        if (snapshotDrawable != null) {
            viewHolder.theme_img.setBackground(null);
            viewHolder.theme_img.setImageDrawable(snapshotDrawable);
        } else {
            viewHolder.theme_img.setBackground(parent.getResources().getDrawable(R.drawable.theme_img_bg));
        }


        // The listener reads the row index back from this tag when the button is checked.
        viewHolder.theme_button.setTag(position);
        viewHolder.theme_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only the check event acts; uncheck events are ignored.
                if (isChecked) {
                    mSelectItem = (int) buttonView.getTag();
                    FolioTheme theme = (FolioTheme) mThemeList.get(mSelectItem);
                    FolioConfigurationHelper.getmInstance().setmActiveTheme(theme);
                    // Redrawing unchecks the previously selected row, since getView checks only
                    // mSelectItem.
                    notifyDataChange();

                    // The database write happens only when a listener was supplied, and only after
                    // the listener has run.
                    if (mListener != null) {
                        mListener.onThemeChanged(theme);
                        mDatabaseHelper.updateActiveTheme(theme.getId());
                    }
                }
            }
        });

        return convertView;
    }

    public void notifyDataChange() {
        notifyDataSetChanged();
        // notifyDataSetChanged redraws the rows. The list is then put back at the first row and
        // offset recorded when scrolling last went idle; both are 0 if it never scrolled.
        mListView.setSelectionFromTop(mFirstItem, mFirstItemTop);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row click just checks that row's radio, so the selection flows through the radio's
        // change listener. Clicking the row that is already checked changes nothing.
        RadioButton bt = view.findViewById(R.id.selected_button);
        if (bt != null) {
            bt.setChecked(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The position is saved only when scrolling stops, which gives notifyDataChange a settled
        // place to return to.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            mFirstItem = view.getFirstVisiblePosition();
            mFirstItemTop = view.getChildAt(0).getTop();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }


    class ViewHolder {
        RadioButton theme_button;
        TextView theme_name;
        ImageView theme_img;
    }


}
