/*
 * Holds the settings for one row of a settings screen and inflates that row from setting_item_view
 * on demand. Each createView call builds a fresh row from the stored fields, so setters affect
 * only rows created afterwards. addTo appends a row to a container, and replaceAt swaps out the
 * row at an index. A row with a click listener shows the next arrow. The switch constructor passes
 * no click listener, so its row hides the arrow and shows a switch instead.
 */
package com.zalsaro.widget;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.suke.widget.SwitchButton;

public class SettingItem {
    /**
     * Avatar view of the most recently created row; each createView call overwrites it.
     */
    CircleImageView avatarView;
    private String title;
    private String value;
    private String avatarUrl;
    private boolean showIndicator;
    private SwitchButton.OnCheckedChangeListener switchListener;
    private boolean showSwitch;
    private boolean switchChecked;
    /**
     * Set only when a row is created with showSwitch, and always refers to the latest such row.
     */
    private SwitchButton switchButton;
    private int avatarRes;
    private int iconRes = 0;
    private boolean showSpacer = false;
    private View.OnClickListener clickListener;
    /**
     * Value view of the most recently created row, like avatarView.
     */
    private TextView valueView;

    public SettingItem(int iconRes, String title, String value, boolean showSpacer, View.OnClickListener clickListener) {
        // Indicator and avatar start off; setIndicatorVisible and setAvatarRes turn them on.
        showIndicator = false;
        avatarRes = 0;
        this.iconRes = iconRes;
        this.title = title;
        this.value = value;
        this.showSpacer = showSpacer;
        this.clickListener = clickListener;
    }

    public SettingItem(int iconRes, int titleRes, String value, boolean showSpacer, View.OnClickListener clickListener) {
        // Resolves titleRes through the application context before delegating.
        this(iconRes, HSApplication.getAppContext().getString(titleRes), value, showSpacer, clickListener);
    }

    public SettingItem(int iconRes, int titleRes, String value, boolean showSpacer, boolean showSwitch, boolean switchChecked, SwitchButton.OnCheckedChangeListener listener) {
        // Passes a null click listener, so a switch row is not clickable as a whole and hides the
        // next arrow.
        this(iconRes, HSApplication.getAppContext().getString(titleRes), value, showSpacer, null);
        this.showSwitch = showSwitch;
        this.switchChecked = switchChecked;
        this.switchListener = listener;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public SettingItem setIndicatorVisible(boolean flag) {
        this.showIndicator = flag;
        return this;
    }

    public void setAvatarRes(int avatarRes) {
        this.avatarRes = avatarRes;
    }

    public void addTo(ViewGroup parent) {
        // A null parent is ignored.
        if (parent != null) {
            parent.addView(createView(parent));
        }
    }

    /**
     * index must name an existing child. The new row goes into the same slot, so the order of its
     * siblings is kept.
     */
    public void replaceAt(ViewGroup parent, int index) {
        if (parent != null) {
            parent.removeViewAt(index);
            parent.addView(createView(parent), index);
        }
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public View createView(ViewGroup parent) {

        // Inflated with attachToRoot false, so the caller decides where to add the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_item_view, parent, false);
        if (clickListener != null) {
            view.findViewById(R.id.item).setOnClickListener(clickListener);
        } else {
            (view.findViewById(R.id.next)).setVisibility(View.GONE);
        }
        // Spacer and divider are exclusive: a row with a spacer has no divider line, and the other
        // way round.
        view.findViewById(R.id.spacer).setVisibility(showSpacer ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.divider).setVisibility(showSpacer ? View.GONE : View.VISIBLE);
        (view.findViewById(R.id.indicator)).setVisibility(showIndicator ? View.VISIBLE : View.GONE);
        ImageView icon = (ImageView)view.findViewById(R.id.icon);
        // The icon shows only for a positive resource id; 0 hides it.
        if (iconRes > 0) {
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        avatarView = (CircleImageView) view.findViewById(R.id.avatar);
        // The avatar shows only when avatarRes is positive. Its resource is set first, then any
        // URL loads over it with avatarRes as the placeholder. A URL without avatarRes is ignored.
        if (avatarRes > 0) {
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImageResource(avatarRes);
            if (!TextUtils.isEmpty(avatarUrl)) {
                AppImageLoader.loadImageWithPlaceholder(avatarView, avatarUrl, avatarRes);
            }
        }
        TextView titleView = (TextView)view.findViewById(R.id.title);
        titleView.setText(title);
        valueView = (TextView)view.findViewById(R.id.value);
        valueView.setText(value);
        // A null or empty value hides the value text.
        if (TextUtils.isEmpty(value)) {
            valueView.setVisibility(View.GONE);
        }
        if (showSwitch) {
            switchButton = (SwitchButton)view.findViewById(R.id.switch_image);
            switchButton.setVisibility(View.VISIBLE);
            switchButton.setChecked(switchChecked);
            switchButton.setOnCheckedChangeListener(switchListener);
        }
        return view;
    }
}
