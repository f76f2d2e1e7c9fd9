/*
 * Inflates a list row and a separate map pin for one chat user, sets their font, and places the
 * pin over a Navigation map. The position fields must be set before the pin's first draw after
 * setPosition, because the pre-draw listener reads them only at that point.
 */
package com.briravio.mmgs.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.briravio.mmgs.Navigation;
import com.briravio.mmgs.R;
import com.briravio.mmgs.library.UsefulScript;

public final class ChatUser extends View {
    Context context;

    public String chatuser_id, chatuser_name, role;
    public int chatuser_status, chatuser_posx, chatuser_posy, chatuser_posf;
    /**
     * Pin position in pixels on the scaled map; it stays 0 until the listener in setPosition runs.
     */
    public float Pin_pos_X = 0, Pin_pos_Y = 0;
    public LinearLayout item_chatuser;
    public myTextView user_name, user_location, tv_admin;
    public StaticImageView btn_bin;
    public View chatuser_pin;
    public myTextView chatuser_pin_name;


    public String[] chatuser_floor_name = new String[3];

    Typeface Panton;

    public ChatUser(Context context) {
        super(context);
        this.context = context;
        inflateLayout();
    }

    private void inflateLayout() {
        // The font is loaded from assets again for every instance.
        Panton = Typeface.createFromAsset(context.getAssets(),  "fonts/Panton-Regular.otf");

        LayoutInflater li1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        item_chatuser = (LinearLayout) li1.inflate(R.layout.item_chatuser, null);
        user_name = item_chatuser.findViewById(R.id.user_name);
        user_name.setTypeface(Panton);
        user_location = item_chatuser.findViewById(R.id.user_location);
        user_location.setTypeface(Panton);

        tv_admin = item_chatuser.findViewById(R.id.tv_admin);
        tv_admin.setTypeface(Panton);
        tv_admin.eng = "Admin";
        tv_admin.cht = "管理員";
        tv_admin.chn = "管理员";
        tv_admin.setDefault(context);

        btn_bin = item_chatuser.findViewById(R.id.btn_bin);

        chatuser_pin = li1.inflate(R.layout.chatuser_pin, null);

        ImageView image = (ImageView) chatuser_pin.findViewById(R.id.chatuser_pin_img);
        // Fixes the pin image at 40 by 48 dp; the 20 and 48 dp offsets in setPosition are half its
        // width and its full height.
        image.setLayoutParams(new LinearLayout.LayoutParams(UsefulScript.dpToPx(40), UsefulScript.dpToPx(48)));

        chatuser_pin_name = (myTextView) chatuser_pin.findViewById(R.id.chatuser_pin_name);
        chatuser_pin_name.setTypeface(Panton);

    }

    public void setPosition(Navigation s_navigation) {
        // A position of 0,0 hides the pin, but the listener below is still registered.
        if (chatuser_posx == 0 && chatuser_posy == 0) {
            chatuser_pin.setVisibility(View.GONE);
        }

        chatuser_pin.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Until the map reports a non-zero scale, nothing happens and the listener stays,
                // retrying on each later draw.
                if (s_navigation.scaleX != 0 && s_navigation.scaleY != 0) {
                    if (s_navigation != null && s_navigation.scaleX != 0) {
                        // The pivot sits 20 dp across and 48 dp down, the bottom centre of the pin
                        // image.
                        chatuser_pin.setPivotX(UsefulScript.dpToPx(20));
                        chatuser_pin.setPivotY(UsefulScript.dpToPx(48));

                        Pin_pos_X = (chatuser_posx * s_navigation.scaleX);
                        Pin_pos_Y = (chatuser_posy * s_navigation.scaleY);

                        // Shifts the pin so that pivot lands on the scaled position. With
                        // chatuser_posx 100, scaleX 1.5 and dpToPx(20) returning 40, translationX
                        // is 150 − 40 = 110.
                        chatuser_pin.setTranslationX(Pin_pos_X - UsefulScript.dpToPx(20));
                        chatuser_pin.setTranslationY(Pin_pos_Y - UsefulScript.dpToPx(48));

                        Log.d("mmgs.mmgs", "chatuser_posx: " + chatuser_posx);
                        Log.d("mmgs.mmgs", "s_navigation.scaleX: " + s_navigation.scaleX);
                        Log.d("mmgs.mmgs", "20dp: " + UsefulScript.dpToPx(20));
                        Log.d("mmgs.mmgs", "posX: " + (chatuser_posx * s_navigation.scaleX - UsefulScript.dpToPx(20)));

                        // Removed after the first successful placement, so a later position change
                        // needs another setPosition call.
                        chatuser_pin.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                }
                return true;
            }
        });
    }
}
