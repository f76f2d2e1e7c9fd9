/*
 * Builds two inflated views for one exhibit on a tour map: a small pin placed on a FrameLayout by
 * its margins, and a list row holding a pin icon, a thumbnail and a localized title. The
 * constructor inflates both. Callers then fill pinOrder and s_Exhibit and call a setMap_pin
 * overload to copy the exhibit data into the views. setPinPos moves the pin so its tip sits on a
 * given point. findPin, seenPin and reset switch both views between three looks and set the isFind
 * and isSeen flags; the View itself is given no content, and all visible work happens on the two
 * public inflated views.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.revamp.bean.ExhibitBean;
import com.squareup.picasso.Picasso;

public final class mapPin extends View {
    Context context;
    public View map_pin;
    public ImageView map_pin_img;
    public TextView map_pin_order;
    public String tour_exhibit_id;
    public String tour_exhibit_node_id;
    public String tour_exhibit_floor_id;
    public ExhibitBean s_Exhibit;
    public String pinOrder;

    public View item_tour_exhibit;
    public ImageView tour_exhibit_pin;
    public ImageView tour_exhibit_img;
    public myTextView tour_exhibit_title;

    public boolean isFind = false;
    public boolean isSeen = false;

    public mapPin(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout(){
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null root drops the layout's own root size, so the 40×48 dp params set
        // below are what give the pin its size.
        map_pin = inflater.inflate(R.layout.map_pin, null);
        map_pin_img = (ImageView) map_pin.findViewById(R.id.map_pin_img);
        map_pin_order = (TextView) map_pin.findViewById(R.id.map_pin_order);

        // Greys the pin image only while the action is ACTION_DOWN; any other action, including a
        // move, clears the tint. Returning false leaves the event to the view's normal touch
        // handling, so clicks still fire.
        map_pin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    map_pin_img.setColorFilter(0xFF808080, PorterDuff.Mode.SRC_ATOP);
                } else {
                    map_pin_img.setColorFilter(null);
                }
                return false;
            }
        });

        // The 40×48 dp size matches the offsets in setPinPos: 20 is half the width and 48 the full
        // height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                UsefulScript.dpToPx(40), UsefulScript.dpToPx(48));
        map_pin.setLayoutParams(layoutParams);

        item_tour_exhibit = inflater.inflate(R.layout.item_tour_exhibit, null);
        tour_exhibit_pin = (ImageView) item_tour_exhibit.findViewById(R.id.tour_exhibit_pin);
        tour_exhibit_img = (ImageView) item_tour_exhibit.findViewById(R.id.tour_exhibit_img);
        tour_exhibit_title = (myTextView) item_tour_exhibit.findViewById(R.id.tour_exhibit_title);
    }

    /**
     * Needs s_Exhibit set and an exhibit_title array of at least three entries. Unlike the
     * no-argument overload, this one also applies the typeface to the order number and the title.
     */
    public void setMap_pin(Typeface mTypeface){
        map_pin_order.setText(pinOrder);
        map_pin_order.setTypeface(mTypeface);
        // An empty or null thumbnail skips loading, and the image view keeps what it had.
        // onlyScaleDown stops images smaller than 256 px from being enlarged, and centerCrop fills
        // the square.
        if (!android.text.TextUtils.isEmpty(s_Exhibit.c_exhibit_thumbnail)) {
            Picasso.with(context).load(s_Exhibit.c_exhibit_thumbnail.replace("https", "https"))
                    .resize(256, 256)
                    .onlyScaleDown()
                    .centerCrop()
                    .into(tour_exhibit_img);
        }
        // Title indexes 0, 1 and 2 go to eng, cht and chn. All three are set before setDefault
        // runs.
        tour_exhibit_title.eng = s_Exhibit.exhibit_title[0];
        tour_exhibit_title.cht = s_Exhibit.exhibit_title[1];
        tour_exhibit_title.chn = s_Exhibit.exhibit_title[2];
        tour_exhibit_title.setDefault(context);
        tour_exhibit_title.setTypeface(mTypeface);
    }

    /**
     * Same copy as the Typeface overload, but leaves the current fonts untouched.
     */
    public void setMap_pin(){
        map_pin_order.setText(pinOrder);
        if (!android.text.TextUtils.isEmpty(s_Exhibit.c_exhibit_thumbnail)) {
            Picasso.with(context).load(s_Exhibit.c_exhibit_thumbnail.replace("https", "https"))
                    .resize(256, 256)
                    .onlyScaleDown()
                    .centerCrop()
                    .into(tour_exhibit_img);
        }
        tour_exhibit_title.eng = s_Exhibit.exhibit_title[0];
        tour_exhibit_title.cht = s_Exhibit.exhibit_title[1];
        tour_exhibit_title.chn = s_Exhibit.exhibit_title[2];
        tour_exhibit_title.setDefault(context);
    }

    /**
     * Offsets the top-left margin by half the width and the full height so the pin's bottom centre
     * lands on (x, y). If dpToPx(20) is 40 and dpToPx(48) is 96, the point (300, 500) gives
     * margins 260 and 404. The pivot is set to that same tip, so scaling animations grow from the
     * point. The cast relies on the FrameLayout params set in inflateLayout.
     */
    public void setPinPos(float x, float y){
        int touchX = (int) x- UsefulScript.dpToPx(20);
        int touchY = (int) y- UsefulScript.dpToPx(48);
        map_pin.setPivotX(UsefulScript.dpToPx(20));
        map_pin.setPivotY(UsefulScript.dpToPx(48));
        FrameLayout.LayoutParams lpt = (FrameLayout.LayoutParams) map_pin.getLayoutParams();
        lpt.leftMargin = touchX;
        lpt.topMargin = touchY;
        map_pin.setLayoutParams(lpt);
    }

    /**
     * Marks the pin as found: the red pin, an orange-red tint on the row icon, and a bounce
     * animation. isSeen is left as it was.
     */
    public void findPin(){
        isFind = true;
        map_pin_img.setImageDrawable(context.getResources().getDrawable(R.drawable.map_pin_red));
        tour_exhibit_pin.setColorFilter(0xFFD7522B, PorterDuff.Mode.SRC_ATOP);
        Animation startAnimation;
        startAnimation = AnimationUtils.loadAnimation(context, R.anim.bounce);
        map_pin.startAnimation(startAnimation);
    }

    /**
     * Green pin and green row tint. Clearing the animation stops any bounce from findPin. isFind
     * is not cleared, so both flags can be true.
     */
    public void seenPin(){
        isSeen = true;
        map_pin_img.setImageDrawable(context.getResources().getDrawable(R.drawable.map_pin_green));
        tour_exhibit_pin.setColorFilter(0xFF009E1E, PorterDuff.Mode.SRC_ATOP);
        map_pin.clearAnimation();
    }

    /**
     * Restores the default pin drawable, removes the row tint and the animation, and clears both
     * flags.
     */
    public void reset(){
        isFind = false;
        isSeen = false;
        map_pin_img.setImageDrawable(context.getResources().getDrawable(R.drawable.map_pin));
        tour_exhibit_pin.setColorFilter(null);
        map_pin.clearAnimation();
    }
}
