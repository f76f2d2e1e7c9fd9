/*
 * Shows bookmarked exhibitions in a RecyclerView, with the row layout chosen by each bean's type.
 * Types 1 and 3 get the bookmark row layout, and every other type gets a header row with an arrow.
 * The arrow flips a single adapter-wide flag and rebinds every row, so type-3 rows collapse or
 * reappear together. Each visible row can open the exhibition screen, or cancel its bookmark after
 * a confirmation dialog. All list changes refresh the whole list.
 */
package com.briravio.mmgs.revamp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.Exhibition;
import com.briravio.mmgs.revamp.bean.ExhibitionBean;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are compared against ExhibitionBean.getType(). They are public static but not
     * final, so other code can reassign them.
     */
    public static int TYPE_EXHIBIT = 1;
    public static int TYPE_SPLIT = 2;
    public static int TYPE_UNAVA = 3;

    /**
     * One flag is shared by every row: true shows unavailable rows, false hides them. It starts
     * true, so unavailable exhibitions are visible at first.
     */
    private boolean showunava = true;
    Context context;
    ArrayList<ExhibitionBean> exhibitionBeans;
    private AppHelper appHelper;

    public BookmarkAdapter(Context context, ArrayList<ExhibitionBean> exhibitionBeans) {
        this.context = context;
        this.exhibitionBeans = exhibitionBeans;
        appHelper = AppHelper.getInstance(context);
    }

    /**
     * This adds to whichever list the adapter currently holds, which may be the caller's own list,
     * and then redraws every row.
     */
    public void addItem(ExhibitionBean exhibition) {
        this.exhibitionBeans.add(exhibition);
        notifyDataSetChanged();
    }

    /**
     * This swaps the list reference. Later addItem or appendExhibitionBeans calls mutate this new
     * list.
     */
    public void setExhibitionBeans(ArrayList<ExhibitionBean> exhibitionBeans) {
        this.exhibitionBeans = exhibitionBeans;
        notifyDataSetChanged();
    }

    public void appendExhibitionBeans(ArrayList<ExhibitionBean> exhs) {
        this.exhibitionBeans.addAll(exhs);
        notifyDataSetChanged();
    }

    /**
     * Linear scan that returns on the first TYPE_UNAVA bean and returns false for an empty list.
     * It is used after a removal to decide whether one more element must also be removed.
     */
    public boolean isUnavaiableExhibitonExist(){
        for (ExhibitionBean exhibitionBean : exhibitionBeans){
            if (exhibitionBean.getType() == TYPE_UNAVA){
                return true;
            }
        }
        return false;
    }

    @NonNull
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than exhibit or unavailable, such as TYPE_SPLIT, gets the header layout.
        // Both item types share one layout but stay separate view types, so holders are recycled
        // per type.
        if(viewType != TYPE_EXHIBIT && viewType != TYPE_UNAVA){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_bookmark_unava, parent, false);
            return new SplitViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_bookmark_item, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is returned unchanged as the view type. The casts in onBindViewHolder
        // depend on onCreateViewHolder having routed that same value.
        return exhibitionBeans.get(position).getType();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) != TYPE_EXHIBIT && getItemViewType(position) != TYPE_UNAVA) {
            final SplitViewHolder splitViewHolder = (SplitViewHolder) holder;

            // The listener is reattached on every bind. It sets the icon from the flag's old
            // value: while rows are shown, the icon becomes the down arrow and the flag turns
            // false. notifyDataSetChanged then rebinds all rows so unavailable ones re-check the
            // flag.
            splitViewHolder.iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showunava) {
                        splitViewHolder.iv_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_down_arrow));
                    } else {
                        splitViewHolder.iv_arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_up_arrow));
                    }
                    showunava = !showunava;
                    notifyDataSetChanged();
                }
            });

        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Hiding sets only the inner bookmark_item to GONE. The row stays in the list and
            // getItemCount is unchanged.
            if (getItemViewType(position) == TYPE_UNAVA && !showunava){
                viewHolder.bookmark_item.setVisibility(View.GONE);
            }else {
                viewHolder.bookmark_item.setVisibility(View.VISIBLE);
                viewHolder.tv_exhibition_title.setLanguageText(exhibitionBeans.get(position).getExhibit_title());

                if (exhibitionBeans.get(position).getExhibit_poster() != null && !exhibitionBeans.get(position).getExhibit_poster().isEmpty()) {
                    // If there is no poster, any pending load is cancelled and the image cleared.
                    // Otherwise a recycled view could still show the previous row's picture.
                    Picasso.with(context).load(exhibitionBeans.get(position).getExhibit_poster()).fit().centerCrop().into(viewHolder.iv_img);
                } else {
                    Picasso.with(context).cancelRequest(viewHolder.iv_img);
                    viewHolder.iv_img.setImageDrawable(null);
                }

                // An end date containing "0000-00-00" blanks the date and removes it from
                // accessibility focus. The museum-specific branches below are empty.
                if (exhibitionBeans.get(position).getExhibit_to().contains("0000-00-00")) {
                    viewHolder.tv_exhibition_date.setLanguageText("");
                    viewHolder.tv_exhibition_date.setContentDescription(null);
                    viewHolder.tv_exhibition_date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    if (AppHelper.getInstance(context).getMuseum() == 11){

                    } else if (AppHelper.getInstance(context).getMuseum() == 3){

                    }
                }else {
                    // Input is parsed as year-month-day with a 12-hour "hh" clock field. Both ends
                    // are then rendered day/month/year and joined with " - ".
                    SimpleDateFormat formatFrom = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
                    SimpleDateFormat formatTo   = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                    try {
                        Date dateFrom = formatFrom.parse(exhibitionBeans.get(position).getExhibit_from());
                        Date dateTo = formatFrom.parse(exhibitionBeans.get(position).getExhibit_to());

                        String dateFoamtedFrom = formatTo.format(dateFrom);
                        String dateFoamtedTo = formatTo.format(dateTo);
                        String datestr = dateFoamtedFrom + " - " + dateFoamtedTo;

                        viewHolder.tv_exhibition_date.setLanguageText(datestr);
                        viewHolder.tv_exhibition_date.setContentDescription(viewHolder.tv_exhibition_date.getText());
                        viewHolder.tv_exhibition_date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                    }catch (Exception e){
                        viewHolder.tv_exhibition_date.setLanguageText("");
                        viewHolder.tv_exhibition_date.setContentDescription(null);
                        viewHolder.tv_exhibition_date.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        e.printStackTrace();
                    }
                }

                // The description language comes from getLocalizedText, which reads shared
                // preferences rather than AppHelper.
                viewHolder.iv_btn_cancel_bm.setContentDescription(
                        getLocalizedText(new String[]{"Cancel bookmark","取消書籤","取消书签"})
                );
                viewHolder.iv_btn_cancel_bm.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        // Dialog texts come from AppHelper's language selection, so they can
                        // differ in language from the getLocalizedText strings.
                        builder.setMessage(AppHelper.getInstance(context).getCurrentLanguageString(new String[]{"are you sure remove exhibition from the bookmark?", "您確定要從書籤中刪除展覽嗎?", "您确定要从书签中删除展览吗?"}))
                                .setPositiveButton(AppHelper.getInstance(context).getCurrentLanguageString(new String[]{"Confirm", "確定", "确定"}), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //remove item here
                                        AppHelper.getInstance(context).removeBookmark(AppHelper.getInstance(context).getMuseum(), exhibitionBeans.get(position).getExhibit_id());
                                        // The list entry is removed after the stored bookmark, and
                                        // the removed bean is kept so its type can be checked.
                                        ExhibitionBean exhibitionBean = exhibitionBeans.remove(position);
                                        // This runs only when the removed row was unavailable and
                                        // none remain. The list's last element is then removed as
                                        // well. Example: with [exhibit, split, unava], removing
                                        // unava leaves [exhibit, split], and split is dropped too.
                                        if (!isUnavaiableExhibitonExist() && exhibitionBean.getType() == TYPE_UNAVA){
                                            exhibitionBeans.remove(exhibitionBeans.size() - 1);
                                        }
                                        // Removal shifts later positions, so every row is rebound
                                        // rather than one.
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton(AppHelper.getInstance(context).getCurrentLanguageString(new String[]{"Cancel", "取消", "取消"}), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                        AlertDialog dialog = builder.create();
                        // Button colours are set in the show listener because AlertDialog buttons
                        // do not exist until the dialog is shown.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                AlertDialog ad = (AlertDialog) dialog;
                                ad.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                                ad.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                            }
                        });
                        dialog.show();
                    }
                });
                // The row description is the localized title plus the word for "button" in the
                // current language. For a language value other than 0, 1 or 2, no description is
                // set here.
                if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 0){
                    viewHolder.bookmark_item.setContentDescription(getLocalizedText(exhibitionBeans.get(position).getExhibit_title()) + "button");
                }
                if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 1){
                    viewHolder.bookmark_item.setContentDescription(getLocalizedText(exhibitionBeans.get(position).getExhibit_title()) + "按鈕");
                }
                if (AppHelper.getInstance(context.getApplicationContext()).getCurrentLanguage() == 2){
                    viewHolder.bookmark_item.setContentDescription(getLocalizedText(exhibitionBeans.get(position).getExhibit_title()) + "按钮");
                }
                viewHolder.bookmark_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Exhibition.class);
                        // The extra is a bean fetched from JsonStore by id, not the bookmark
                        // list's bean.
                        intent.putExtra("exhibitionBean", JsonStore.getInstance().getExhibitionBeanById(exhibitionBeans.get(position).getExhibit_id()));
                        // NEW_TASK lets startActivity work when context is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return exhibitionBeans.size();
    }

    /**
     * This inner class uses the adapter's context and appHelper. It styles the title white, the
     * date in the app font colour, and tints the cancel icon with the theme colour.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView iv_img, iv_btn_cancel_bm;
        public myTextView tv_exhibition_title, tv_exhibition_date;
        public LinearLayout bookmark_item;

        public ViewHolder(View itemView) {
            super(itemView);

            bookmark_item = (LinearLayout) itemView.findViewById(R.id.bookmark_item);

            iv_img = (ImageView)itemView.findViewById(R.id.iv_img);
            iv_btn_cancel_bm = (ImageView)itemView.findViewById(R.id.iv_btn_cancel_bm);

            tv_exhibition_title = (myTextView)itemView.findViewById(R.id.tv_exhibition_title);
            tv_exhibition_title.setDefault(context);
            tv_exhibition_title.setTextColor(Color.WHITE);

            tv_exhibition_date = (myTextView)itemView.findViewById(R.id.tv_exhibition_date);
            tv_exhibition_date.setDefault(context);
            tv_exhibition_date.setTextColor(context.getResources().getColor(appHelper.getFontColor()));

            iv_btn_cancel_bm.setColorFilter(context.getResources().getColor(AppHelper.getInstance(context).getThemeColor()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * This is the header row between sections. Its label is fixed at creation, and its background
     * is the theme colour made partly transparent.
     */
    public class SplitViewHolder extends RecyclerView.ViewHolder{
        public myTextView tv_unavailable;
        public ImageView iv_arrow;
        public LinearLayout split_item;
        public LinearLayout ll_non_ava_exhibition;

        public SplitViewHolder(View itemView) {
            super(itemView);
            split_item = (LinearLayout) itemView.findViewById(R.id.split_item);
            iv_arrow = (ImageView)itemView.findViewById(R.id.iv_arrow);
            tv_unavailable = (myTextView)itemView.findViewById(R.id.tv_unavailable);
            tv_unavailable.setLanguageText(new String[]{"Unavailable Exhibitions", "已關閉展覽", "已关闭展览"});
            tv_unavailable.setDefault(context);

            ll_non_ava_exhibition = (LinearLayout) itemView.findViewById(R.id.ll_non_ava_exhibition);

            // An alpha of 150 out of 255 makes the background about 59% opaque.
            int tempcolor = ColorUtils.setAlphaComponent(context.getResources().getColor(AppHelper.getInstance(context).getThemeColor()), 150);
            ll_non_ava_exhibition.setBackgroundColor(tempcolor);
        }
    }

    /**
     * The index comes from the "Language" int in the "Setting" preferences: 0, 1 and 2 select that
     * entry. A missing value (-1) or any other value falls back to index 1, so arrays must have at
     * least three entries. Example: a stored 2 returns message[2].
     */
    private String getLocalizedText(String[] message){
        SharedPreferences sp = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int lang = sp.getInt("Language", -1);
        switch(lang){
            case 2:return message[2];
            case 1:return message[1];
            case 0:return message[0];
            case -1:return message[1];

        }
        return message[1];
    }
}
