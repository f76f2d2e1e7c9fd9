/*
 * Fills a fixed-length RecyclerView grid of stamp cells, where each row is a collected stamp, an
 * empty slot, or a trailing prize cell. The two constructors choose prize backgrounds from the
 * "Language" preference (0, 1 or 2). They also pre-scale every background to a square whose side
 * is the given width minus 20dp of padding on each side. onBindViewHolder sends museum_id 12 to
 * bindViewHolderMCD and every other museum to bindViewHolderTRAIL, and both tag the row view with
 * its position. onClick reads that tag to open EntryActivity with a pack number, ignore a tap on a
 * prize cell, or pass the tap to the item listener. Collected stamp images load through Picasso
 * into a Target stored as the ImageView's tag, so a later rebind can cancel it.
 */
package com.briravio.mmgs.outdoor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.samplestickerapp.EntryActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.briravio.mmgs.R;
import com.briravio.mmgs.ui.myImageButton;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The adapter is its own click listener for every row, so all taps arrive in onClick and are told
 * apart by the position stored as each row's tag.
 */
public class StampViewAdapter extends RecyclerView.Adapter<StampViewAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Next index into ImageList passed to LoadImage. Both constructors and setStamp reset it to 0,
     * and it grows by one for each collected stamp that is bound.
     */
    public int Imageid;
    /**
     * Grows by one on every bind of a collected stamp, so it counts binds, not distinct stamps:
     * scrolling the same row back into view counts it again.
     */
    public int stampCount;
    private Context context;
    private Drawable normal;
    private Drawable special;
    private Drawable normal_prize;
    private Drawable special_prize;
    private Drawable mcd14_prize;
    private Drawable mcd10_prize;
    private ArrayList<Stamp> stamp;
    /**
     * Holds one completion flag per LoadImage call, appended as false and set to true when that
     * load succeeds or fails.
     */
    private List<Boolean> ImageList = new ArrayList<>();
    /**
     * Row count returned by getItemCount. When hasPrize is true, the last one to three positions
     * are prize cells rather than entries of stamp.
     */
    private int totalnum;
    JSONObject stampexist;
    /**
     * Set only by the first constructor; with the second constructor it stays 0.
     */
    private int numOfSpecial;
    private int museum_id;
    private Boolean hasPrize;
    /**
     * The get_* flags select, per prize cell, whether the earned prize stamp is drawn over its
     * background or left empty.
     */
    public Boolean get_subset_prize,get_fullset_prize,get_mcd10_prize,get_mcd14_prize;
    private int width;
    /**
     * Constructor for the layout with two prize cells (subset and full set). For museum_id 14 both
     * prize backgrounds use the same image for each language.
     */
    public StampViewAdapter(Context context, int museum_id, int width, ArrayList<Stamp> stamp, int numOfSpecial, int totalnum, JSONObject se, Boolean hasPrize,Boolean subset,Boolean fullset) {
        this.context = context;
        this.stamp = stamp;
        this.numOfSpecial = numOfSpecial;
        this.totalnum = totalnum;
        this.museum_id = museum_id;
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int Lang = settings.getInt("Language", -1);  // 0:English, 1:Chinese, 2:Simplified Chinese
        switch (Lang) {
            case 0 :
                special_prize = context.getDrawable(museum_id==14? R.drawable.rmm_complete_bg_eng: R.drawable.complete_subset_eng);
                normal_prize = context.getDrawable(museum_id==14? R.drawable.rmm_complete_bg_eng:R.drawable.complete_fullset_eng);
                break;
            case 1:
                special_prize = context.getDrawable(museum_id==14?R.drawable.rmm_complete_bg_cht:R.drawable.complete_subset);
                normal_prize = context.getDrawable(museum_id==14?R.drawable.rmm_complete_bg_cht:R.drawable.complete_full);
                break;
            case 2 :
                special_prize = context.getDrawable(museum_id==14? R.drawable.rmm_complete_bg_chs:R.drawable.complete_subset_chn);
                normal_prize = context.getDrawable(museum_id==14?R.drawable.rmm_complete_bg_chs:R.drawable.complete_fullset_chn);
                break;
        }
        // Padding is 20dp rounded up to whole pixels, taken off both sides. For example, density
        // 2.0 gives 40 px, so a width of 1080 becomes 1000; density 1.5 gives 30 px and 1080
        // becomes 1020.
        int padding = (int) Math.ceil(context.getResources().getDisplayMetrics().density * 20);
        width -= padding * 2;
        this.width = width;
        special = context.getDrawable(R.drawable.stamp_bkg_subset);
        // Every background is scaled once here to a width-by-width square, so binding never
        // rescales these shared drawables.
        special = resize(special, width);
        normal = context.getDrawable(R.drawable.stamp_bkg_normal);
        normal = resize(normal, width);
        special_prize = resize(special_prize, width);
        normal_prize = resize(normal_prize, width);
        Imageid = 0;
        stampexist = se;
        this.hasPrize = hasPrize;
        this.get_subset_prize = subset;
        this.get_fullset_prize = fullset;
    }
    /**
     * Constructor for the layout with three prize cells. It loads no subset backgrounds, so
     * special and special_prize stay null and numOfSpecial stays 0.
     */
    public StampViewAdapter(Context context, int museum_id, int width, ArrayList<Stamp> stamp, int totalnum, JSONObject se, Boolean hasPrize,Boolean fullset,Boolean mcd14,Boolean mcd10) {
        this.context = context;
        this.stamp = stamp;
        this.totalnum = totalnum;
        this.museum_id = museum_id;
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int Lang = settings.getInt("Language", -1);  // 0:English, 1:Chinese, 2:Simplified Chinese
        switch (Lang) {
            case 0 :
                normal_prize = context.getDrawable(R.drawable.complete_fullset_mcd_eng);
                mcd14_prize = context.getDrawable(R.drawable.complete_mcd14_eng);
                mcd10_prize = context.getDrawable(R.drawable.complete_mcd10_eng);
                break;
            case 1:
                normal_prize = context.getDrawable(R.drawable.complete_fullset_mcd_cht);
                mcd14_prize = context.getDrawable(R.drawable.complete_mcd14);
                mcd10_prize = context.getDrawable(R.drawable.complete_mcd10);
                break;
            case 2 :
                normal_prize = context.getDrawable(R.drawable.complete_fullset_mcd_chn);
                mcd14_prize = context.getDrawable(R.drawable.complete_mcd14_chn);
                mcd10_prize = context.getDrawable(R.drawable.complete_mcd10_chn);
                break;
        }
        int padding = (int) Math.ceil(context.getResources().getDisplayMetrics().density * 20);
        width -= padding * 2;
        this.width = width;
        normal = context.getDrawable(R.drawable.stamp_bkg_normal);
        normal = resize(normal, width);
        normal_prize = resize(normal_prize, width);
        mcd10_prize = resize(mcd10_prize,width);
        mcd14_prize = resize(mcd14_prize,width);
        Imageid = 0;
        stampexist = se;
        this.hasPrize = hasPrize;
        this.get_mcd10_prize = mcd10;
        this.get_mcd14_prize = mcd14;
        this.get_fullset_prize = fullset;

    }

    @Override
    public void onClick(View v) {
        Fresco.initialize(context);
        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // The tag is the position set by the bind methods. With museum_id 14 and totalnum 12, a
        // tap at position 10 with the subset prize earned opens pack 0, 1 or 2 by language, and a
        // tap at position 11 with the full-set prize earned opens pack 3, 4 or 5. For any other
        // language value, no packNumber extra is added.
        if ((int) v.getTag() == totalnum - 2 && museum_id == 14 && get_subset_prize ) {
            Intent it = new Intent(context, EntryActivity.class);
            switch (settings.getInt("Language", -1)) {
                case 0:
                    it.putExtra("packNumber", 0);
                    break;
                case 1:
                    it.putExtra("packNumber", 1);
                    break;
                case 2:
                    it.putExtra("packNumber", 2);
                    break;
            }
            context.startActivity(it);
            return;
        } else if ((int) v.getTag() == totalnum - 1 && museum_id == 14 && get_fullset_prize) {
            Intent it = new Intent(context, EntryActivity.class);
            switch (settings.getInt("Language", -1)) {
                case 0:
                    it.putExtra("packNumber", 3);
                    break;
                case 1:
                    it.putExtra("packNumber", 4);
                    break;
                case 2:
                    it.putExtra("packNumber", 5);
                    break;
            }
            context.startActivity(it);
            return;
        }
        else if (hasPrize) {
            if (numOfSpecial > 0) {
                if ((int) v.getTag() == totalnum - 1 || (int) v.getTag() == totalnum - 2)
                    return;
            } else {
                if ((int) v.getTag() == totalnum - 1)
                    return;
            }
        }
        // Ordinary stamp rows, and prize rows when hasPrize is false, reach the listener with
        // their adapter position.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, because RecyclerView attaches it itself.
        // The whole row, not only the button, gets the click listener.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_book_row, parent, false);
        ViewHolder vh = new ViewHolder(view);
        view.setOnClickListener(this);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // a recycled row drops the image load of the stamp it showed before
        if (holder.btnStamp.s_ImageView != null) {
            // The tag is the Target stored by LoadImage, so a recycled row stops a pending load
            // that would otherwise put the previous stamp's bitmap into this row.
            Picasso.with(context).cancelRequest((Target) holder.btnStamp.s_ImageView.getTag());
        }
        if (museum_id == 12) {
            bindViewHolderMCD(holder, position);
        } else {
            bindViewHolderTRAIL(holder, position);
        }

    }
    /**
     * The second-to-last position is the subset prize cell when hasPrize is true and numOfSpecial
     * > 0 or museum_id is 14. The last position is the full-set prize cell when hasPrize is true.
     * Every other position indexes stamp directly, so the list must have an entry for each of
     * them.
     */
    public void bindViewHolderTRAIL(StampViewAdapter.ViewHolder holder, int position){
        holder.itemView.setTag(position);
        holder.numofstamp.setText(Integer.toString(position + 1));
        if (hasPrize && position == totalnum - 2 && (numOfSpecial > 0 || museum_id == 14)) {
            // Blanking the three language strings before setDefault keeps a recycled row from
            // showing the label of the stamp it held before.
            holder.btnStamp.eng = "";
            holder.btnStamp.cht = "";
            holder.btnStamp.chn = "";
            holder.btnStamp.setDefault(context);
            holder.tvspotname.setText(null);
            holder.tvdate.setText(null);
            // Only an earned subset prize gets a stamp image, chosen by museum_id. An unearned one
            // shows the same background with an empty image.
            if (get_subset_prize) {
                holder.numofstamp.setText(null);
                holder.btnStamp.setBackground(special_prize);
                if (holder.btnStamp.s_ImageView != null) {
                    holder.btnStamp.s_ImageView.setImageDrawable(museum_id == 14?
                            resizeStamp(context.getDrawable(R.drawable.rmm_complete_1), width):
                            resizeStamp(context.getDrawable(R.drawable.subset_prize_stamp),width));
                }
            } else {
                holder.numofstamp.setText(null);
                holder.btnStamp.setBackground(special_prize);
                if (holder.btnStamp.s_ImageView != null) {
                    holder.btnStamp.s_ImageView.setImageDrawable(null);
                }
            }
        } else if (hasPrize && position == totalnum - 1) {
            holder.btnStamp.eng = "";
            holder.btnStamp.cht = "";
            holder.btnStamp.chn = "";
            holder.btnStamp.setDefault(context);
            holder.tvspotname.setText(null);
            holder.tvdate.setText(null);
            if (get_fullset_prize) {
                holder.numofstamp.setText(null);
                holder.btnStamp.setBackground(normal_prize);
                if (holder.btnStamp.s_ImageView != null) {
                    holder.btnStamp.s_ImageView.setImageDrawable(museum_id == 14?
                            resizeStamp(context.getDrawable(R.drawable.rmm_complete_2), width):
                            resizeStamp(context.getDrawable(R.drawable.fullset_prize_stamp),width));
                }
            } else {
                holder.numofstamp.setText(null);
                holder.btnStamp.setBackground(normal_prize);
                if (holder.btnStamp.s_ImageView != null) {
                    holder.btnStamp.s_ImageView.setImageDrawable(null);
                }
            }
        } else {
            // A subset stamp gets the special background, and any other stamp gets the normal one.
            if (stamp.get(position).subset) {
                holder.btnStamp.setBackground(special);
            } else {
                holder.btnStamp.setBackground(normal);
            }

            if (stamp.get(position).exist) {
                stampCount++;
                holder.btnStamp.setDefault(context);
                // getdrawableID supplies a String that Picasso loads as a URL. Imageid gives this
                // load its own slot in ImageList.
                LoadImage(holder.btnStamp.s_ImageView, stamp.get(position).getdrawableID(), Imageid);

                Imageid++;
                // Raising the image view keeps the loaded stamp drawn above the button's other
                // children.
                holder.btnStamp.s_ImageView.bringToFront();
                // The three names feed myTextView's per-language fields, and setDefault then
                // applies them. The date string is the same for all three languages.
                holder.tvspotname.eng = stamp.get(position).getName(0);
                holder.tvspotname.cht = stamp.get(position).getName(1);
                holder.tvspotname.chn = stamp.get(position).getName(2);
                holder.tvdate.eng = stamp.get(position).getDate();
                holder.tvdate.cht = stamp.get(position).getDate();
                holder.tvdate.chn = stamp.get(position).getDate();
                holder.tvspotname.setDefault(context);
                holder.tvdate.setDefault(context);
            } else {
                holder.btnStamp.eng = "";
                holder.btnStamp.cht = "";
                holder.btnStamp.chn = "";
                if (holder.btnStamp.s_ImageView != null) {
                    holder.btnStamp.s_ImageView.setImageDrawable(null);
                }
                holder.btnStamp.setDefault(context);
                holder.tvspotname.setText(null);
                holder.tvdate.setText(null);
            }
        }
    }
    /**
     * With hasPrize true, the last three positions are prize cells. For example, with totalnum 20,
     * position 17 is the mcd10 cell, 18 the mcd14 cell and 19 the full-set cell, and every
     * position below 17 indexes stamp.
     */
    public void bindViewHolderMCD(StampViewAdapter.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.numofstamp.setText(Integer.toString(position + 1));
        if(hasPrize && position >= totalnum-3){
            holder.btnStamp.eng = "";
            holder.btnStamp.cht = "";
            holder.btnStamp.chn = "";
            holder.btnStamp.setDefault(context);
            holder.tvspotname.setText(null);
            holder.tvdate.setText(null);
            Log.d("totalnum", String.valueOf(totalnum));
            Log.d("rownum", String.valueOf(position));
            if(position == totalnum-1){
                holder.numofstamp.setText(null);
                holder.btnStamp.setBackground(normal_prize);
                if (holder.btnStamp.s_ImageView != null) {
                    if(get_fullset_prize){
                        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        // Any language value other than 0 or 2 falls through to the case 1 image.
                        switch (settings.getInt("Language", -1)) {
                            case 0:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.fullset_prize_mcd_stamp_eng), width));
                                break;
                            case 1:
                            default:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.fullset_prize_mcd_stamp_cht), width));
                                break;
                            case 2:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.fullset_prize_mcd_stamp_chn), width));
                                break;
                        }
                    }
                    else{
                        holder.btnStamp.s_ImageView.setImageDrawable(null);
                    }
                }

            }
            else if(position == totalnum-2){
                holder.numofstamp.setText(null);
                // The mcd14 and mcd10 backgrounds are loaded only by the second constructor.
                holder.btnStamp.setBackground(mcd14_prize);
                if (holder.btnStamp.s_ImageView != null) {
                    if(get_mcd14_prize){
                        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        switch (settings.getInt("Language", -1)) {
                            case 0:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.mcd14_prize_stamp_eng), width));
                                break;
                            case 1:
                            default:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.mcd14_prize_stamp_cht), width));
                                break;
                            case 2:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.mcd14_prize_stamp_chn), width));
                                break;
                        }
                    }
                    else{
                        holder.btnStamp.s_ImageView.setImageDrawable(null);
                    }
                }

            }
            else if(position == totalnum-3){
                holder.numofstamp.setText(null);
                holder.btnStamp.setBackground(mcd10_prize);
                if (holder.btnStamp.s_ImageView != null) {
                    if(get_mcd10_prize){
                        SharedPreferences settings = context.getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
                        switch (settings.getInt("Language", -1)) {
                            case 0:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.mcd10_prize_stamp_eng), width));
                                break;
                            case 1:
                            default:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.mcd10_prize_stamp_cht), width));
                                break;
                            case 2:
                                holder.btnStamp.s_ImageView.setImageDrawable(resizeStamp(context.getDrawable(R.drawable.mcd10_prize_stamp_chn), width));
                                break;
                        }
                    }
                    else{
                        holder.btnStamp.s_ImageView.setImageDrawable(null);
                    }
                }

            }
            Log.d("stamp", holder.toString());
        }
        else{
            Log.d("totalnum", String.valueOf(totalnum));
            Log.d("rownum", String.valueOf(position));
            // Unlike the trail layout, every stamp row here uses the normal background, with no
            // subset variant.
            holder.btnStamp.setBackground(normal);
            if (stamp.get(position).exist ) {
                stampCount++;
                holder.btnStamp.setDefault(context);
                LoadImage(holder.btnStamp.s_ImageView, stamp.get(position).getdrawableID(), Imageid);

                Imageid++;
                holder.btnStamp.s_ImageView.bringToFront();
                holder.tvspotname.eng = stamp.get(position).getName(0);
                holder.tvspotname.cht = stamp.get(position).getName(1);
                holder.tvspotname.chn = stamp.get(position).getName(2);
                holder.tvdate.eng = stamp.get(position).getDate();
                holder.tvdate.cht = stamp.get(position).getDate();
                holder.tvdate.chn = stamp.get(position).getDate();
                holder.tvspotname.setDefault(context);
                holder.tvdate.setDefault(context);
            } else {
                holder.btnStamp.eng = "";
                holder.btnStamp.cht = "";
                holder.btnStamp.chn = "";
                if (holder.btnStamp.s_ImageView != null) {
                    holder.btnStamp.s_ImageView.setImageDrawable(null);
                }
                holder.btnStamp.setDefault(context);
                // Empty text clears the labels the same way setText(null) does in the trail
                // layout.
                holder.tvspotname.setText("");
                holder.tvdate.setText("");
            }
        }
    }
    /**
     * Works only for bitmap-backed drawables, because of the cast. It scales to a size-by-size
     * square with filtering off, ignoring the source aspect ratio.
     */
    private Drawable resize(Drawable image, int size) {
        Bitmap d = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, size, size, false);
        return new BitmapDrawable(context.getResources(), bitmapOrig);
    }

    /**
     * Overload for bitmaps delivered by Picasso in LoadImage.
     */
    private Drawable resize(Bitmap image, int size) {
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(image, size, size, false);
        return new BitmapDrawable(context.getResources(), bitmapOrig);
    }

    /**
     * ImageList.set(imageID) in the callbacks needs imageID to be below the list's size. Imageid
     * normally equals the size before the add, but setStamp resets Imageid while ImageList keeps
     * growing, so ids issued after a reset point back at earlier slots.
     */
    public void LoadImage(final ImageView image, String url, final int imageID) {

        ImageList.add(false);
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The decoded bitmap, already fitted inside width by Picasso, is stretched again
                // to an exact width-by-width square.
                ImageList.set(imageID, true);
                image.setImageDrawable(resize(bitmap, width));
                // Counts how many loads so far have finished, whether they succeeded or failed.
                int FinishCount = 0;
                for (int i = 0; i<ImageList.size();i++) {
                    if (ImageList.get(i)) {
                        FinishCount++;
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failed load is marked finished too and leaves the image view unchanged.
                ImageList.set(imageID, true);
                int FinishCount = 0;
                for (int i = 0; i < ImageList.size(); i++) {
                    if (ImageList.get(i)) {
                        FinishCount++;
                    }
                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps only a weak reference to a Target. Storing it as the view's tag keeps it
        // reachable until the load ends and lets onBindViewHolder cancel it.
        image.setTag(target);
        // RGB_565 uses two bytes per pixel and drops alpha. centerInside keeps the aspect ratio
        // within the width square before the callback stretches the result.
        Picasso.with(context)
                .load(url).config(Bitmap.Config.RGB_565).resize(width, width).centerInside().into(target);

    }

    /**
     * Replaces the list and rebinds every row. totalnum is not changed, so the new list must still
     * cover every non-prize position.
     */
    public void setStamp(ArrayList<Stamp> stamps) {
        stamp = stamps;
        Imageid = 0;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from totalnum, not from stamp.size(), because prize cells have no Stamp
        // entry.
        return totalnum;
    }

    /**
     * Caches one row's views. The stamp button is sized to the same width square that the
     * backgrounds were scaled to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public myImageButton btnStamp;
        public myTextView tvspotname;
        public myTextView tvdate;
        public TextView numofstamp;

        public ViewHolder(View v) {
            super(v);
            tvspotname = (myTextView) v.findViewById(R.id.tvSpotName);
            btnStamp = (myImageButton) v.findViewById(R.id.btnStamp);
            // Reads the outer adapter's width, which is why this is an inner class rather than a
            // static nested one.
            btnStamp.setLayoutParams(new LinearLayout.LayoutParams(width,width));
            tvdate = (myTextView) v.findViewById(R.id.tvDate);
            numofstamp = (TextView) v.findViewById(R.id.qr_label);
        }

        @Override
        public String toString() {
            return "ViewHolder{" +
                    "tvspotname=" + tvspotname +
                    ", btnStamp=" + btnStamp +
                    ", tvdate=" + tvdate +
                    ", numofstamp=" + numofstamp +
                    '}';
        }
    }

    //define interface
    public interface OnItemClickListener {
        /**
         * Receives the tapped row view and the position taken from its tag.
         */
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Same scaling as resize: a size-by-size square with filtering off, used for the prize stamp
     * images.
     */
    private Drawable resizeStamp(Drawable image, int size) {
        Bitmap d = ((BitmapDrawable) image).getBitmap();
        Bitmap bitmapOrig = Bitmap.createScaledBitmap(d, size, size, false);
        return new BitmapDrawable(context.getResources(), bitmapOrig);
    }}
