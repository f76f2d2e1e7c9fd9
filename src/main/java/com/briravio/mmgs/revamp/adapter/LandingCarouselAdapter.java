/*
 * Binds museum carousel entries to a picture and a title in several languages, and opens a museum
 * screen when a picture is tapped. Each item is a MuseumCarouselModel with either one drawable or
 * one drawable per language, plus a title array. The "Language" int in the "Setting" preferences
 * picks which slot of those arrays is shown. The adapter registers itself on those preferences
 * when built, so a language change rebinds only the span of items whose picture differs by
 * language. A tap copies exhibition data from the Landing activity into JsonStore and into the
 * intent extras, so the context must be a Landing.
 */
package com.briravio.mmgs.revamp.adapter;

import alirezat775.lib.carouselview.CarouselAdapter;
import alirezat775.lib.carouselview.CarouselModel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.Landing;
import com.briravio.mmgs.revamp.Museum;
import com.briravio.mmgs.revamp.MuseumBaidu;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.revamp.model.JsonStore;
import com.briravio.mmgs.revamp.model.MuseumCarouselModel;
import com.briravio.mmgs.ui.myTextView;
import com.squareup.picasso.Picasso;

public class LandingCarouselAdapter extends CarouselAdapter implements SharedPreferences.OnSharedPreferenceChangeListener {

    private int NORMAL_ITEM = 1;
    private Context context;
    private LandingCarouselViewHolder vh = null;
    /**
     * Read once when the adapter is constructed, so later changes to the AppHelper setting are not
     * seen by this instance.
     */
    boolean forceBaidu = AppHelper.getForceBaidu();

    public LandingCarouselAdapter(Context c) {
        context = c;
        // Registration happens at construction so that language changes reach
        // onSharedPreferenceChanged for as long as the adapter is registered.
        registerListener();
    }

    @Override
    public int getItemViewType(int position) {
        return NORMAL_ITEM;
    }

    @NonNull
    @Override
    public CarouselViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_carousel, parent, false);
        return new LandingCarouselViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull CarouselViewHolder holder, final int position) {
        // Overwritten on every bind, so this field only ever refers to the most recently bound
        // holder.
        vh = (LandingCarouselViewHolder) holder;
        MuseumCarouselModel itemData = (MuseumCarouselModel) getItems().get(position);
        // Picks a per-language drawable when the item has several, otherwise its single drawable.
        int mImage = trImage(itemData.getImageDrawable());
        Picasso.with(context).load(mImage).fit().centerCrop().into(vh.imageView);
        vh.imageView.setContentDescription(translate(itemData.getTitle()));
        vh.title.setLanguageText(itemData.getTitle());
        vh.title.setDefault(context);
        vh.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The beans are stored in JsonStore before the activity starts, in addition to
                // being sent as an extra below.
                JsonStore.getInstance().setExhibitionBeans(((Landing) context).getExhibitionBeans());
                // forceBaidu always selects MuseumBaidu; otherwise Museum is used only when
                // isGMSExist reports true, and MuseumBaidu in every other case.
                if (forceBaidu)
                    intent = new Intent(context, MuseumBaidu.class);
                else {
                    if(AppHelper.getInstance(context).isGMSExist())
                        intent = new Intent(context, Museum.class);
                    else intent = new Intent(context, MuseumBaidu.class);
                }
                intent.putExtra("exhibitionBeans", ((Landing) context).getExhibitionBeans());
                intent.putExtra("museumJson", ((Landing) context).getMuseumJson());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // i starts at -1 so that the first increment inside the loop yields index 0.
        int startIndex = -1, endIndex = -1, i = -1;
        if ("Language".equals(key)) {
            for (CarouselModel p : getItems()) {
                i++;
                MuseumCarouselModel def = (MuseumCarouselModel) p;
                // Only items with more than one drawable change their picture with the language.
                // With array lengths 1, 3, 1, 3, startIndex is 1 and endIndex is 3, so
                // notifyItemRangeChanged(1, 3) runs and also rebinds item 2, which lies between
                // them.
                if (def != null && def.getImageDrawable().length > 1) {
                    if (startIndex == -1) {
                        startIndex = i;

                    }
                    endIndex = i;
                }
            }
            if (startIndex == -1) {
                // no item shows a drawable of its own for each language
            } else if (startIndex == endIndex) {
                notifyItemChanged(startIndex);
            } else {
                // The count includes both ends, hence the + 1.
                notifyItemRangeChanged(startIndex, endIndex - startIndex + 1);
            }
        }

    }

    /**
     * Change language dynamically
     */
    public void registerListener() {
        context.getApplicationContext()
                .getSharedPreferences("Setting",
                        Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Language 0, 1 or 2 selects that slot; a missing key (read as -1) or any other value falls
     * back to slot 1, so each title array needs at least two entries, and three once language 2 is
     * set.
     */
    private String translate(String[] strArray) {
        SharedPreferences myPreferences = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int mLang = myPreferences.getInt("Language", -1);
        switch (mLang) {
            case 0:
                return strArray[0];
            case 1:
                return strArray[1];
            case 2:
                return strArray[2];
        }
        return strArray[1];
    }

    /**
     * A single drawable is shown for every language. Otherwise Language 0, 1 or 2 picks that slot,
     * and a missing key (read as 0) or any other value picks slot 0, so multi-drawable arrays need
     * three entries once language 2 is set.
     */
    private int trImage(int[] listDrawables) {
        if (listDrawables.length == 1) return listDrawables[0];
        else {
            final SharedPreferences mSp = context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
            int mLang = mSp.getInt("Language", 0);
            switch (mLang) {
                case 0:
                    return listDrawables[0];
                case 1:
                    return listDrawables[1];
                case 2:
                    return listDrawables[2];
                default:
                    return listDrawables[0];
            }
        }
    }

    public class LandingCarouselViewHolder extends CarouselViewHolder {
        private ImageView imageView;
        private myTextView title;

        public LandingCarouselViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            title = itemView.findViewById(R.id.tv_text);
            title.fixSize = true;
        }
    }
}
