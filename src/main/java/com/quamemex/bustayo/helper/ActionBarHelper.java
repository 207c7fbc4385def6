/*
 * Replaces the host activity's action bar title with an inflated custom title view and can turn
 * that title into a back control. The short setHeader passes the app's header background color and
 * zero for text color and icon, so zero means "keep the layout default" and "no icon"; the full
 * overload does all the work. The activity must have a support action bar, since every step calls
 * getSupportActionBar() without a null check.
 */
package com.quamemex.bustayo.helper;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quamemex.bustayo.R;
import com.quamemex.bustayo.util.CustomFont;
import com.quamemex.bustayo.util.IntentUtil;

public class ActionBarHelper {
    private AppCompatActivity activity;
    private IntentUtil iUtil;
    public ActionBarHelper(AppCompatActivity _activity){
        this.activity = _activity;
        // Built once per helper and reused by the title click listener to launch backTo.
        iUtil = new IntentUtil(activity);
    }

    public void setHeader(String _title, final Drawable _icon, boolean isVisible, boolean isClickable, boolean isClickEnabled, final Class<?> backTo){
        setHeader(_title, _icon, isVisible, isClickable, isClickEnabled, backTo, activity.getResources().getColor(R.color.header_bg_color), 0, 0);
    }

    /**
     * isVisible - visibility of icon in the top left
     * isClickable - whether to enable the top left home button or not
     * isClickEnabled - whether the title acts as a back button
     * backTo - specifies which activity must be started after the title has been clicked; null only finishes the current one
     */
    public void setHeader(String _title, final Drawable _icon, boolean isVisible, boolean isClickable, boolean isClickEnabled, final Class<?> backTo, int bgColor, int txtColor, int txtIcon){

        if (isClickable) {
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }
        if(isVisible) {
            activity.getSupportActionBar().setIcon(_icon);
        }

        // Custom display is turned on and the built-in title off so that only the view set at the
        // end shows the title.
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(activity).inflate(R.layout.action_bar_title , null);
        final TextView txt_view_title = (TextView) v.findViewById(R.id.txt_view_title);
        // The title is parsed as HTML, so markup in _title is rendered rather than shown
        // literally.
        txt_view_title.setText(Html.fromHtml(_title));

        if(isClickEnabled) {
            // Hiding the home area leaves the clickable title as the back control.
            activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
            if(txtColor != 0)
                txt_view_title.setTextColor(txtColor);
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX; a scaled unit here would
            // scale the size twice.
            txt_view_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_medium));

            txt_view_title.setClickable(true);
            txt_view_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // The current activity is finished in both branches; only a non-null backTo is
                // then started through IntentUtil.
                if(backTo != null) {
                        activity.finish();
                        iUtil.startIntent(backTo);
                    } else {
                        activity.finish();
                    }
                }
            });

            // txtIcon is a drawable resource id drawn left of the text; the custom regular font is
            // applied only together with it.
            if(txtIcon != 0) {
                txt_view_title.setTypeface(CustomFont.typeFace(activity, CustomFont.FONT_REGULAR));
                txt_view_title.setCompoundDrawablesWithIntrinsicBounds(txtIcon, 0, 0, 0); //Add image left of the text in a textview
            }
        }

        // The background color is applied whether or not the title is clickable, and the custom
        // view is attached only after it is fully configured.
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(bgColor));
        activity.getSupportActionBar().setCustomView(v);
    }
}
