/*
 * Backs a drag-and-drop list of folio items, each row showing an icon, a name and an on/off
 * switch, and stores order and on/off state through DatabaseHelper. A drop moves the item inside
 * mData and then ChangeIndexRunnable rewrites posIds, using a snapshot taken before the move.
 * Turning off a switch in the first mTopItemCount rows appends that item to the end through the
 * same posId rewrite. Scroll position is recorded when scrolling stops and restored after each
 * refresh. The IFolioSettingAdapter listener hears of each drop and switch change after the model
 * and database are updated.
 */
package com.bravimex.cubes.view.UIMain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bravimex.cubes.R;
import com.mobeta.android.dslv.DragSortListView;
import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.model.FolioItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Folio setting adapter class
 * Drag and drop adapter
 * <p/>
 * add interface switchEnable,
 * if switchEnable return true,the item switch is clickable and enable;
 * if switchEnable return false, the item switch is disable;
 */
public class FolioSettingAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, DragSortListView.DropListener, AdapterView.OnItemClickListener {

    private ArrayList<Object> mData;
    private Context mContext;
    private DragSortListView mList;
    private ExecutorService mExecutor;
    /**
     * Replaced in the constructor by the folio_setting_top_item_count resource, so 4 only holds
     * before construction finishes.
     */
    private int mTopItemCount = 4;//by default set 4
    /**
     * First visible position and its pixel top offset, captured when scrolling goes idle and used
     * by notifyDataChange to put the list back where it was.
     */
    private int mFirstItem = 0;
    private int mFirstItemTop = 0;
    private IFolioSettingAdapter mListener;
    private DatabaseHelper mDatabaseHelper;
    private FolioItemSwitchEnable mSwitchEnable;

    /**
     * Message code that mUiHandler turns into a notifyDataChange call.
     */
    private static final int NOTIFY_DATA_CHANGE = 30;

    /**
     * Implemented by the Context given to the constructor, whose result decides whether each row's
     * switch can be touched.
     */
    public interface FolioItemSwitchEnable{
        boolean switchEnable();
    }

    /**
     * Top item disable runnable
     */
    private class TopItemDisableRunnable implements Runnable {
        private int mPosition;

        TopItemDisableRunnable(int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            FolioItem disableItem = (FolioItem) mData.get(mPosition);
            // Taken before the move, because ChangeIndexRunnable reads the old posIds by index
            // from it.
            ArrayList<FolioItem> oldData = cloneFolioModelData();
            mData.remove(mPosition);
            mData.add(disableItem);

            // The adapter refresh goes through the UI handler.
            mUiHandler.sendEmptyMessage(NOTIFY_DATA_CHANGE);

            ChangeIndexRunnable changeIndexRunnable = new ChangeIndexRunnable(
                    mPosition, mData.size() - 1, oldData);
            // This is called directly, so the posId update follows the move on the UI thread, where
            // the list is bound.
            changeIndexRunnable.run();
        }
    }

    /**
     * Rewrites posIds after one item moved from index mFrom to mTo, assuming the snapshot's posIds
     * rise with index. With old posIds [0,1,2,3] and a drop from 1 to 3, mData is [A0,C2,D3,B1]; C
     * and D take the old posIds at their new indices (1 and 2) and B takes 3, giving [0,1,2,3].
     * Items outside the range keep their posIds, and from == to changes nothing.
     */
    private class ChangeIndexRunnable implements Runnable {
        private int mFrom;
        private int mTo;
        private ArrayList<FolioItem> mOldData;

        ChangeIndexRunnable(int from, int to, ArrayList<FolioItem> oldData) {
            mFrom = from;
            mTo = to;
            mOldData = oldData;
        }

        @Override
        public void run() {
            // Both ends come from the snapshot, since posIds on the items in mData are changed
            // inside the loop below.
            int fromPosId = mOldData.get(mFrom).getPosId();
            int toPosId = mOldData.get(mTo).getPosId();
            for (int i = 0; i < mData.size(); i++) {
                FolioItem item = (FolioItem) mData.get(i);
                int posId = item.getPosId();

                if (mFrom < mTo) {
                    if (posId >= fromPosId && posId <= toPosId) {
                        if (posId == fromPosId) {
                            mDatabaseHelper.updatePositionFolioItem(
                                    item.getId(), toPosId);
                            item.setPosId(toPosId);
                        } else {
                            mDatabaseHelper.updatePositionFolioItem(
                                    item.getId(), mOldData.get(i).getPosId());
                            item.setPosId(mOldData.get(i).getPosId());
                        }
                    }
                } else {
                    if (mTo < mFrom && posId >= toPosId && posId <= fromPosId) {
                        if (posId == fromPosId) {
                            mDatabaseHelper.updatePositionFolioItem(
                                    item.getId(), toPosId);
                            item.setPosId(toPosId);

                        } else {
                            mDatabaseHelper.updatePositionFolioItem(
                                    item.getId(), mOldData.get(i).getPosId());
                            item.setPosId(mOldData.get(i).getPosId());
                        }
                    }
                }

                // posId is the value read before this pass; items now in the top rows are turned
                // on unless that value equals their id.
                if (posId != item.getId() && i < mTopItemCount) {
                    item.setEnabled(true);
                }
            }
        }
    }

    FolioSettingAdapter(Context pContext, DragSortListView list,
                        ArrayList<Object> data, ExecutorService executor,
                        IFolioSettingAdapter pListener) {
        mContext = pContext;
        // Throws ClassCastException unless the Context implements FolioItemSwitchEnable.
        mSwitchEnable = (FolioItemSwitchEnable)pContext;
        mData = data;
        mExecutor = executor;
        list.setDropListener(this);
        list.setOnScrollListener(this);
        list.setOnItemClickListener(this);
        mList = list;
        mTopItemCount = pContext.getResources().getInteger(
                R.integer.folio_setting_top_item_count);
        mListener = pListener;
        mDatabaseHelper = new DatabaseHelper(pContext);
    }

    @Override
    public int getCount() {
        // A null or empty mData both show as zero rows.
        if (mData != null && mData.size() > 0) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {

        // Rows are read from mData by index inside the adapter, so callers of getItem always get
        // null here.
        return null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FolioItem item = (FolioItem) mData.get(position);
        ViewHolder viewHolder = null;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.folio_setting_item, parent, false);
            viewHolder.drag_handler = (ImageView) view
                    .findViewById(R.id.drag_handle);
            viewHolder.app_icon = (ImageView) view
                    .findViewById(R.id.folio_setting_item_icon);
            viewHolder.app_name = (TextView) view
                    .findViewById(R.id.folio_settin_item_name);
            viewHolder.switch_btn = (Switch) view
                    .findViewById(R.id.folio_setting_item_switch);
            viewHolder.item_layout = (RelativeLayout) view
                    .findViewById(R.id.folio_setting_item_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FolioSettingAdapter.ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Rows below mTopItemCount get a different background, marking the section whose switches
        // are forced on.
        if (position < mTopItemCount) {
            viewHolder.item_layout
                    .setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.setting_item_top_bg_color));
        } else {
            viewHolder.item_layout
                    .setBackgroundColor(ContextCompat.getColor(mContext,
                            R.color.setting_item_bottom_bg_color));
        }
        viewHolder.switch_btn.setFocusable(false);
        viewHolder.switch_btn.setFocusableInTouchMode(false);
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            viewHolder.app_icon.setImageDrawable(drawable);
            viewHolder.app_icon.setBackground(null);
        }else{
            viewHolder.app_icon.setImageDrawable(null);
            viewHolder.app_icon.setBackground(ContextCompat.getDrawable(mContext,R.drawable.app_icon_bg));
        }

        String name = item.getName();
        viewHolder.app_name.setText(name);
        // Tags are set before setChecked, so a listener left on a recycled switch reads this row's
        // position and item, not the old ones.
        viewHolder.switch_btn.setTag(R.id.tag_position, position);
        viewHolder.switch_btn.setTag(R.id.tag_data, mData.get(position));
        // setChecked takes the model's own state, so the listener's item.isEnabled() != isChecked
        // test stops a rebind from writing to the database or calling the listener.
        viewHolder.switch_btn.setChecked(isEnable(position));
        viewHolder.switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                int position = (Integer) buttonView
                        .getTag(R.id.tag_position);
                FolioItem item = (FolioItem) buttonView
                        .getTag(R.id.tag_data);

                // Only a real change of state acts, which also keeps the top-item move below from
                // running twice.
                if (item.isEnabled() != isChecked) {
                    item.setEnabled(isChecked);
                    updateItemInDB(item);

                    // Turning off a top item moves it to the end of the list on the UI thread, as
                    // a drop does.
                    if (position < mTopItemCount && !isChecked && mExecutor != null) {
                        new TopItemDisableRunnable(position).run();
                    }

                    if (mListener != null) {
                        mListener.onCheckedChanged(item, mData, isChecked);
                    }
                }
            }
        });

        if(mSwitchEnable != null){
            // Checked again on every bind, so the switches follow the current switchEnable()
            // answer after each refresh.
            viewHolder.switch_btn.setEnabled(mSwitchEnable.switchEnable());
            // Stores the item's present state, which for top rows is true because isEnable has
            // just set it.
            updateItemInDB(item);
        }

        return view;
    }

    private void updateItemInDB(FolioItem item) {
        mDatabaseHelper.updateFolioItem(item.getId(),
                (item.isEnabled() ? "true" : "false"));
    }

    /**
     * Judge the item switch is enable
     */
    private boolean isEnable(int position) {

        if (position < mTopItemCount) {
            ((FolioItem) mData.get(position)).setEnabled(true);
            return true;
        } else {
            return (((FolioItem) mData.get(position)).isEnabled());
        }

    }

    class ViewHolder {
        ImageView drag_handler;
        ImageView app_icon;
        TextView app_name;
        Switch switch_btn;
        RelativeLayout item_layout;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the resting position is kept, so a refresh during a fling goes back to the last
        // place the list stopped.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (view != null) {
                mFirstItem = view.getFirstVisiblePosition();
                if (view.getChildCount() > 0) {
                    View childView = view.getChildAt(0);
                    if ( childView != null){
                        mFirstItemTop = childView.getTop();
                    }
                }
            }
        }
    }

    @Override
    public void drop(int from, int to) {
        // Equal indices mean the item was dropped where it started, so nothing changes and the
        // listener is not called.
        if (from != to) {
            ArrayList<FolioItem> oldData = cloneFolioModelData();
            FolioItem fromItem = (FolioItem) mData.get(from);
            FolioItem toItem = (FolioItem) mData.get(to);
            mData.remove(from);
            // Insertion follows removal, so the item ends at index to either way: from 1 to 3 on
            // [A,B,C,D] gives [A,C,D,B].
            mData.add(to, fromItem);
            notifyDataChange();

            // The posIds are updated on the UI thread, so a later drop or bind sees them done.
            if (mExecutor != null) {
                new ChangeIndexRunnable(from, to, oldData).run();
            }

            if (mListener != null) {
                mListener.onDragAndDrop(fromItem, mData, from, to);
            }
        }
    }

    public void notifyDataChange(){
        notifyDataSetChanged();
        // Without this the refresh can move the list, as the adapter's rows have just been
        // reordered.
        mList.setSelectionFromTop(mFirstItem, mFirstItemTop);
    }

    /**
     * The snapshot is built from clone() of each item in list order; ChangeIndexRunnable reads the
     * old posIds from it by index while it rewrites posIds on the items in mData.
     */
    private ArrayList<FolioItem> cloneFolioModelData() {
        ArrayList<FolioItem> clonedData = new ArrayList<FolioItem>();
        for (Object obj : mData) {
            FolioItem fm = (FolioItem) obj;
            clonedData.add(fm.clone());
        }
        return clonedData;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Header views come before the adapter's rows, so they are subtracted to get the mData
        // index; a tap on a header gives a negative index and is ignored.
        int realPosition = position - mList.getHeaderViewsCount();
        if (realPosition >= 0) {
            boolean isEnable = ((FolioItem) mData.get(realPosition)).isEnabled();
            Switch switchBtn = (Switch) view
                    .findViewById(R.id.folio_setting_item_switch);
            if (switchBtn != null && switchBtn.isEnabled()) {
                // Toggling the switch fires its checked-change listener, which updates the model
                // and the database. A disabled switch is left as it is.
                switchBtn.setChecked(!isEnable);
            }
        }
    }

    /**
     * Built with no Looper argument, so it runs messages on the thread that created the adapter,
     * and a refresh sent from inside a callback runs only after that callback returns.
     */
    private Handler mUiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == NOTIFY_DATA_CHANGE){
                notifyDataChange();
            }
        }
    };
}
