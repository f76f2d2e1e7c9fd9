/*
 * Static Android helpers for building slide animations, converting dp to pixels, sharing text or a
 * downloaded image through the system chooser, showing localized reminder dialogs, building an
 * HTTP client, checking for the museum Wi-Fi, and keeping a per-install UUID. All the slide
 * animations read the shared duration field when they are built, so changing it only affects
 * animations created afterwards. Three of the reminder methods share the static dialog field, so
 * only one of their dialogs can be open at a time, and pressing its confirm button frees the slot
 * for the next one. Every dialog picks its text from the "Language" int stored in the "Setting"
 * preferences.
 */
package com.briravio.mmgs.library;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.briravio.mmgs.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Holds only static members and keeps no per-instance state; the one shared mutable state is the
 * duration and the reminder dialog slot.
 */
public final class UsefulScript {
    /**
     * Length in milliseconds given to every animation below, read each time one is built; for
     * example, setting it to 500 makes only later animations last half a second.
     */
    public static long duration = 300;

    /**
     * Slot for the one reminder dialog that is showing, shared by noNetworkReminder,
     * noNetworkReminder_trail and invaildstampreminder; it is null when none is open, and each
     * confirm button sets it back to null.
     */
    static Dialog dialog = null;

    /**
     * All four offsets are zero, so the view stays in place for the set duration, which lets it be
     * timed alongside a moving animation.
     */
    public static Animation holdAnimation()
    {
        // Offsets given as RELATIVE_TO_PARENT are fractions of the parent's size, so 0.0f is the
        // view's own position and 1.0f is one full parent width or height away.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Starts and ends at one parent width to the right, so the view stays off screen on the right
     * for the whole duration.
     */
    public static Animation holdFromRightAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,  Animation.RELATIVE_TO_PARENT, 0.0f );

        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());

        return animation;
    }

    /**
     * Slides from one parent width to the right into place; for example, with a 1000px-wide parent
     * it moves from x+1000 to x.
     */
    public static Animation inFromRightAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,  1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,  Animation.RELATIVE_TO_PARENT, 0.0f );

        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());

        return animation;
    }

    /**
     * Moves only 20% of the parent width to the left, not fully off screen, so a view leaving this
     * way stays partly under the one coming in from the right.
     */
    public static Animation  outToLeftAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.2f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Mirrors outToLeftAnimation: enters from 20% of the parent width on the left back to its own
     * position.
     */
    public static Animation inFromLeftAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);

        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Moves the view one full parent width to the right, off screen, from its own position.
     */
    public static Animation outToRightAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f );

        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * The Y delta runs from one parent height below down to zero, so the view rises from just
     * under the parent into place.
     */
    public static Animation inFromBottomAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0.0f);

        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Drops the view from its own place to one parent height lower, which takes it off the bottom
     * of the parent.
     */
    public static Animation outToBottomAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);

        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    /**
     * Uses the system display density rather than a context's, and the cast truncates; for
     * example, 16dp at density 2.0 gives 32, and 1.5dp at density 1.5 gives 2.25, which becomes 2.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Sends the string as plain text through an ACTION_SEND chooser; the context must be able to
     * start an activity.
     */
    public static void shareText(Context context, String str) {

        Log.d("mmgs_share", "share Text");
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, str);
        share.setType("text/*");
        context.startActivity(Intent.createChooser(share, "Share text via..."));

    }

    /**
     * The context is cast to Activity, so it must be one; when storage write permission is missing
     * this call only asks for it with request code 1 and shares nothing, so the caller has to call
     * again once it is granted.
     */
    public static void shareImage(final Context context, final String imageUri, final String msg) {
        String tmp_imageUri = imageUri.replace("https", "https");
        // Saving the bitmap into MediaStore below needs write access to external storage, so the
        // share only goes ahead when that permission is already granted.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            } else {
                // denied before: asked again, so that the share is not silently dropped
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {


            // Picasso calls onBitmapLoaded once the image arrives; a failed load or the
            // placeholder step does nothing, so no chooser opens in those cases.
            Target tmp_target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    if (!TextUtils.isEmpty(msg)) {
                        share.putExtra(Intent.EXTRA_TEXT, msg);
                    }

                    // The bitmap is written into the device's image gallery with an empty title so
                    // it gets a content URI that other apps can read for the share.
                    String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "",null);
                    // insertImage returns null when the image could not be saved, and then the
                    // share is dropped without any message.
                    if (path == null) {
                        return;
                    }
                    // EXTRA_STREAM carries the saved image and EXTRA_TEXT, set only for a
                    // non-empty msg, carries the caption.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    share.setType("image/*");
                    context.startActivity(Intent.createChooser(share, "Share image via..."));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // the activity's window keeps a reference to the target so it is not garbage collected while loading
            ((Activity) context).getWindow().getDecorView().setTag(tmp_target);
            // The load runs off the main thread and the Target is called back later, so this
            // method returns before anything is shared.
            Picasso.with(context).load(tmp_imageUri).into(tmp_target);
        }
    }


    /**
     * Shows a non-cancelable dialog asking the user to be at the museum, join one of its Wi-Fi
     * networks and turn on Bluetooth and Location; if a reminder is already open in a live
     * activity the call does nothing.
     */
    public static void noNetworkReminder(Context mContext, Typeface mTypeface) {
        // A new dialog is built only when the slot is empty or its owner activity has been
        // destroyed; a dialog whose owner was never set is kept and blocks new reminders until it
        // is confirmed.
        if(dialog==null || (dialog.getOwnerActivity() != null && dialog.getOwnerActivity().isDestroyed())) {
            dialog = new Dialog(mContext);
            // The owner activity is recorded only for an Activity context, since the check above
            // needs it to tell whether the old dialog's screen is gone.
            if (mContext instanceof Activity) dialog.setOwnerActivity((Activity) mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_with_title);

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(mTypeface, Typeface.BOLD);

            TextView message = (TextView) dialog.findViewById(R.id.content);
            message.setTypeface(mTypeface);

            Button confirm = (Button) dialog.findViewById(R.id.confirm);
            confirm.setTypeface(mTypeface);

            // The language choice comes from the app-wide "Setting" preferences: 0 is English and
            // 1 and 2 are two Chinese text sets.
            SharedPreferences settings =mContext.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
            int mSelectedLanguage = settings.getInt("Language", -1);

            // Any other value, including -1 when nothing is stored, matches no case and leaves the
            // layout's own texts unchanged.
            switch (mSelectedLanguage){
                case 0:
                    title.setText("System Reminder");
                    message.setText("To use the Museum Multimedia Guide function:\n- Please visit the museum\n- Connect to the Wi-Fi “iM-Guide” or “iM-Guide-e”\n- Turn on Bluetooth\n- Turn on Location");
                    confirm.setText("ok");

                    break;
                case 1:
                    title.setText("系統提示");
                    message.setText("欲啟動多媒體導覽功能：\n- 請到博物館\n- 連接無線網絡「iM-Guide」或者「iM-Guide-e」\n- 開啟藍牙 \n- 開啟位置");
                    confirm.setText("確定");

                    break;
                case 2:
                    title.setText("系统提示");
                    message.setText("欲启动多媒体导览功能：\n- 请到博物馆\n- 连接无线网络「iM-Guide」或者「iM-Guide-e」\n- 开启蓝牙 \n- 开启位置");
                    confirm.setText("确定");
                    break;
            }

            // Clearing the shared slot after dismissing lets the next reminder call build a new
            // dialog; with setCancelable(false) below, this button is the only way to close it.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog=null;
                }
            });





            // Back presses and outside touches cannot dismiss the dialog, so the slot is always
            // cleared through the confirm button.
            dialog.setCancelable(false);
            dialog.show();

        }

    }


    /**
     * Works the same way as noNetworkReminder and shares its slot, but its message only asks the
     * user to connect to Wi-Fi.
     */
    public static void noNetworkReminder_trail(Context mContext, Typeface mTypeface) {

        if(dialog==null || (dialog.getOwnerActivity() != null && dialog.getOwnerActivity().isDestroyed())) {
            dialog = new Dialog(mContext);
            if (mContext instanceof Activity) dialog.setOwnerActivity((Activity) mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_with_title);

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(mTypeface, Typeface.BOLD);

            TextView message = (TextView) dialog.findViewById(R.id.content);
            message.setTypeface(mTypeface);

            Button confirm = (Button) dialog.findViewById(R.id.confirm);
            confirm.setTypeface(mTypeface);

            SharedPreferences settings = mContext.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
            int mSelectedLanguage = settings.getInt("Language", -1);

            switch (mSelectedLanguage) {
                case 0:
                    title.setText("System Reminder");
                    message.setText("To use the Multimedia Guide function:\n- Please Connect to the Wi-Fi");
                    confirm.setText("ok");

                    break;
                case 1:
                    title.setText("系統提示");
                    message.setText("欲啟動多媒體導覽功能：\n- 請連接無線網絡");
                    confirm.setText("確定");

                    break;
                case 2:
                    title.setText("系统提示");
                    message.setText("欲启动多媒体导览功能：\n- 请连接无线网络");
                    confirm.setText("确定");
                    break;
            }

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog=null;
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Shows why a scanned exhibit could not be used; both flags are unboxed, so neither may be
     * null. When both are true the out-of-range title wins and both messages appear, and when both
     * are false the message is empty.
     */
    public static void invaildstampreminder(Context mContext, Typeface mTypeface,Boolean ExhibitNotFound,Boolean outOfRange) {
        if(dialog==null || (dialog.getOwnerActivity() != null && dialog.getOwnerActivity().isDestroyed())) {
            dialog = new Dialog(mContext);
            if (mContext instanceof Activity) dialog.setOwnerActivity((Activity) mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_with_title);

            TextView title = (TextView) dialog.findViewById(R.id.title);
            title.setTypeface(mTypeface, Typeface.BOLD);

            TextView message = (TextView) dialog.findViewById(R.id.content);
            message.setTypeface(mTypeface);

            Button confirm = (Button) dialog.findViewById(R.id.confirm);
            confirm.setTypeface(mTypeface);

            // Collects one entry per true flag so the message can list both problems at once.
            List<String> messageList = new ArrayList<String>();

            SharedPreferences settings = mContext.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
            int mSelectedLanguage = settings.getInt("Language", -1);


            switch (mSelectedLanguage) {
                case 0:
                    // This runs before the out-of-range check, so its title is overwritten when
                    // both flags are true.
                    if(ExhibitNotFound) {
                        title.setText("Exhibit not found");
                        messageList.add("Error might be:\n1. QR Code format error.\n2. This QR code is not for this museum.\n3. Invalid exhibit ID.");
                    }
                    if(outOfRange){
                        title.setText("System Reminder");
                        messageList.add("- Your location is not in range");
                    }

                    // Entries are joined with a newline; for example, both flags true give the QR
                    // error text, then a line break, then "- Your location is not in range".
                    message.setText(TextUtils.join("\n",messageList));
                    confirm.setText("OK");

                    break;
                case 1:
                    if(ExhibitNotFound){
                        title.setText("未找到相關展覽");
                        messageList.add("錯誤可能是：\n1. QR Code格式錯誤。\n2. 此QR碼不適用於該博物館。\n3. 無效的展覽ID。");
                    }
                    if(outOfRange){
                        title.setText("系統提示");
                        messageList.add("- 不在有效範圍");
                    }
                    message.setText(TextUtils.join("\n",messageList));
                    confirm.setText("確定");

                    break;
                case 2:
                    if(ExhibitNotFound) {
                        title.setText("未找到相关展览");
                        messageList.add("错误可能是：\n1. QR码格式错误。\n2. 此QR码不适用于该博物馆。\n3. 无效的展览编号。");
                    }
                    if(outOfRange){
                        title.setText("系统提示");
                        messageList.add("- 不在有效范围");
                    }
                    message.setText(TextUtils.join("\n",messageList));
                    confirm.setText("确定");
                    break;
            }

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog=null;
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Unlike the three reminders above, this uses a new local dialog each time and leaves the
     * shared slot untouched, so it can open even while a reminder is showing and repeated calls
     * stack dialogs.
     */
    public static Dialog noNetworkReminder_trail_retry(Context mContext, Typeface mTypeface) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_retry_with_title);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setTypeface(mTypeface, Typeface.BOLD);

        TextView message = (TextView) dialog.findViewById(R.id.content);
        message.setTypeface(mTypeface);

        // No click listeners are set here on Retry or Exit; the dialog is returned so the caller
        // can reach it.
        Button Retry = (Button) dialog.findViewById(R.id.Retry);
        Retry.setTypeface(mTypeface);

        Button Exit = (Button) dialog.findViewById(R.id.Exit);
        Exit.setTypeface(mTypeface);



        SharedPreferences settings = mContext.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int mSelectedLanguage = settings.getInt("Language", -1);

        switch (mSelectedLanguage) {
            case 0:
                title.setText("System Reminder");
                message.setText("Please Connect to the Wi-Fi");
                Retry.setText("retry");
                Exit.setText("exit");

                break;
            case 1:
                title.setText("系統提示");
                message.setText("請連接無線網絡");
                Retry.setText("重試");
                Exit.setText("離開");


                break;
            case 2:
                title.setText("系统提示");
                message.setText("请连接无线网络");
                Retry.setText("重试");
                Exit.setText("离开");
                break;
        }


        // Back presses and outside touches cannot close this dialog either.
        dialog.setCancelable(false);
        dialog.show();

        // The dialog has already been shown when it is returned.
        return  dialog;
    }


    /**
     * Builds an Apache HTTP client that accepts http on port 80 and https on port 443 through a
     * thread-safe connection manager, so one client can serve several threads.
     */
    public static HttpClient getNewHttpClient() {
        try {
            // This is the library's default SSL factory, which checks certificates and host names
            // in the usual way.
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe manager pools connections for both schemes, unlike the
            // single-connection manager a plain DefaultHttpClient uses.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Returns true only when Wi-Fi association has completed and the network name is one of the
     * four museum names; any other state, such as still connecting, returns false.
     */
    public static boolean isMuseumSSID(Context mContext) {

        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Checking for COMPLETED avoids reading a name from a network that is only half joined.
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {

            String ssid = info.getSSID();
            Log.d("ssid",ssid);
            // Android wraps UTF-8 network names in double quotes; for example, "\"iM-Guide\""
            // becomes iM-Guide after both strips.
            if(ssid.startsWith("\"")){
                ssid = ssid.substring(1, ssid.length());
            }
            if(ssid.endsWith("\"")){
                ssid = ssid.substring(0, ssid.length() - 1);
            }
            // Matching is exact and case-sensitive, so a name such as im-guide does not count.
            if ((ssid.equals("iM-Guide")) || (ssid.equals("iM-Guide-2.4G"))||(ssid.equals("iM-Guide-e"))||(ssid.equals("iM-Guide-e-2.4G"))) {
                return true;
            } else {
                //this is not museum free wifi
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns a random UUID made on the first call and saved in the "config" preferences, so later
     * calls return the same value until the app's data is cleared.
     */
    public static String getUUID(Context mContext){
        SharedPreferences sharedPrefs = mContext.getSharedPreferences("config", mContext.MODE_PRIVATE);
        // A null default means a missing key means no UUID has been made yet.
        String result = sharedPrefs.getString("key_uuid", null);

        // commit writes to storage synchronously, so the new value is saved before it is returned;
        // two calls racing on first use could each make a different UUID.
        if (result == null) {
            // Generate a new Random String
            result = UUID.randomUUID().toString();
            // Put it in the SharedPreferences
            sharedPrefs.edit().putString("key_uuid", result).commit();
        }

        return result;
    }

    /**
     * Returns a fixed museum ID, the same on every call.
     */
    public static int getDefaultMuseumID() {
        return 11;
    }
}
