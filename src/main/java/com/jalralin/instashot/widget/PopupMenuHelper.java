/*
 * Builds, on the first show call, a PopupWindow holding a ListView of menu rows, each showing a
 * title and a size string, and reports the tapped row's index to a listener. The show method
 * toggles: it opens the window when hidden and closes it when open, and the back and menu keys
 * reuse it to close. In drop-down mode, the row widths gathered by the adapter set a fixed popup
 * width after the first layout; otherwise the popup opens at the bottom right of the screen, just
 * above the anchor. An optional bind listener may restyle each row after its texts are set.
 */
package com.jalralin.instashot.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalralin.utils.AppUtils;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class PopupMenuHelper {
    private Context context;
    private ListView listView;
    private View anchorView;
    private View contentView;
    PopupWindow popupWindow;
    private OnMenuItemListener listener;
    private OnBindItemListener bindListener;
    private MenuAdapter menuAdapter;
    /**
     * Largest row width seen so far in pixels; it is 0 until rows are bound and stops changing
     * once widthFixed is set.
     */
    private int contentWidth;
    private int itemLayoutRes;
    private int menuLayoutRes;
    /**
     * Chooses between a drop-down beside the anchor and a bottom-right placement above it.
     */
    private boolean dropDown;

    /**
     * Set by the first global layout in drop-down mode, which freezes contentWidth.
     */
    private boolean widthFixed;

    private String[] titles;
    private String[] sizes;

    public interface OnMenuItemListener {
        void onItemSelected(int index);
    }

    public interface OnBindItemListener {
        void onBindItem(ItemViewHolder holder, int index);
    }

    public static class ItemViewHolder {
        public TextView titleView;
        public TextView sizeView;
    }

    public PopupMenuHelper(Context context, View anchorView, OnMenuItemListener listener, OnBindItemListener bindListener, String[] titles, String[] sizes,
                           int menuLayoutRes, int itemLayoutRes, boolean dropDown) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener = listener;
        this.bindListener = bindListener;
        this.dropDown = dropDown;
        this.itemLayoutRes = itemLayoutRes;
        this.menuLayoutRes = menuLayoutRes;
        this.titles = titles;
        this.sizes = sizes;
    }

    private void initPopup(){
        // Inflated with no parent; the layout must contain a ListView with the id listView.
        contentView = LayoutInflater.from(context).inflate(menuLayoutRes, null);
        listView = (ListView) contentView.findViewById(R.id.listView);
        menuAdapter = new MenuAdapter(context);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null) {
                    listener.onItemSelected(position);
                }
            }
        });

        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    // The popup is showing while this list has focus, so show closes it; the
                    // offsets are not used on that path.
                    show(0, 0);
                    return true;
                }
                return false;
            }
        });

        // Lets the content view take focus so it receives the menu and back key events handled
        // below.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
                    show(0, 0);
                    return true;
                }

                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
                    show(0, 0);
                    return true;
                }
                return false;
            }
        });
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events itself, which the key listeners here depend on.
        popupWindow.setFocusable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background, so only the inflated layout is drawn.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Builds the popup lazily, then closes it if it is open or opens it otherwise; any exception
     * along the way is printed and swallowed.
     */
    public void show(int offsetX, int offsetY) {
        try {
            if(popupWindow == null) {
                initPopup();
            }

            if(popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                if(dropDown) {
                    // The first drop-down show below uses contentWidth as collected so far, which
                    // is 0 before any row has been bound. This one-shot listener waits for the
                    // list's layout, fixes the width, and reopens the popup at the corrected
                    // offset.
                    listView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    try {
                                        // Removed first, so the width is fixed only once even
                                        // though later layouts would call it again.
                                        listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        widthFixed = true;
                                        ViewGroup.LayoutParams params = contentView.getLayoutParams();
                                        params.width = contentWidth;
                                        contentView.setLayoutParams(params);
                                        popupWindow.setWidth(contentWidth);
                                        if(popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                            if (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                                                // The showAsDropDown x offset is measured from the
                                                // anchor's left, so subtracting the width puts the
                                                // popup's right edge at offsetX: for offsetX 300 and
                                                // width 200, the popup spans 100 to 300 from the
                                                // anchor's left.
                                                popupWindow.showAsDropDown(anchorView, offsetX - contentWidth, offsetY);
                                            } else {
                                                // In right-to-left layouts the popup ignores offsetX
                                                // and starts 20dp left of the anchor.
                                                popupWindow.showAsDropDown(anchorView, -AppUtils.dpToPxInt(context, 20), offsetY);
                                            }
                                        }
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    if (anchorView.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                        popupWindow.showAsDropDown(anchorView, offsetX - contentWidth, offsetY);
                    } else {
                        popupWindow.showAsDropDown(anchorView, -AppUtils.dpToPxInt(context, 20), offsetY);
                    }
                } else {
                    Resources resources = context.getResources();
                    // 10dp converted to pixels, used both as the right margin and as the gap above
                    // the anchor.
                    float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());
                    int realMargin = (int)density;
                    int[] pos = new int[2];
                    anchorView.getLocationOnScreen(pos);
                    // With bottom gravity, y is measured up from the screen bottom: for a screen
                    // height of 1920, an anchor top at 1500 and a 30px margin, y is 450, so the
                    // popup's bottom sits at 1470, 30px above the anchor. The offsetX and offsetY
                    // values are not used here.
                    int offsetHeight = resources.getDisplayMetrics().heightPixels - pos[1] + realMargin;
                    popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.RIGHT, realMargin, offsetHeight);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the first show() there is no adapter yet; the new sizes are used when it is built.
     */
    public void setSizes(String[] sizes) {
        // Must have at least as many entries as titles, since getView indexes it by position.
        this.sizes = sizes;
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ItemViewHolder holder;
        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows titles only.
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // There are no item objects or ids; the click listener works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = inflater.inflate(itemLayoutRes, null);
            }
            // Recycled rows carry their holder in the tag, so the findViewById lookups run only
            // once per row view.
            if (convertView.getTag() != null) {
                holder = (ItemViewHolder) convertView.getTag();
            } else {
                holder = new ItemViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.popupmenu_content);
                holder.sizeView = (TextView) convertView.findViewById(R.id.popupmenu_video_size);
                convertView.setTag(holder);
            }
            holder.titleView.setText(titles[position]);
            holder.sizeView.setText(sizes[position]);

            if (bindListener != null) {
                bindListener.onBindItem(holder, position);
            }
            // Row width is the two text views' measured widths plus 30dp; a freshly inflated row
            // that has not been measured yet contributes only the 30dp.
            int nItemWidth = holder.titleView.getMeasuredWidth() + holder.sizeView.getMeasuredWidth() + AppUtils.dpToPxInt(context, 30);
            if(!widthFixed){
                // Keeps the maximum across rows; once widthFixed is true, later bindings no longer
                // change the popup width.
                contentWidth = contentWidth > nItemWidth ? contentWidth : nItemWidth;
            }
            return convertView;
        }
    }
}
