/*
 * Shows an "about" screen with two justified, HTML-formatted text blocks in the user's chosen
 * language: a description of the app and an accessibility statement. The constructor sets
 * BaseActivity flags before BaseActivity.onCreate reads them. onCreate then sets the typeface,
 * line height, alignment and scaled text size of each DocumentView, and loads its text from a
 * three-entry array that getCurrentLanguageString resolves through AppHelper.
 */
package com.briravio.mmgs.revamp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.style.TextAlignment;
import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.myTextView;

public class About extends  BaseActivity {
    /**
     * Runs before onCreate, so the LCSD theme colour and the slide animation on leaving are
     * already set when BaseActivity builds the toolbar and handles back navigation.
     */
    public About() {
        super();
        setLCSD(true);
        setTransition(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first, because the superclass sets the layout from getResourceLayoutId, and
        // every findViewById below depends on that.
        super.onCreate(savedInstanceState);

        Typeface zh = AppHelper.getInstance(About.this).getZhTypeface(), en = AppHelper.getInstance(About.this).getEnTypeface();
        myTextView topbar_title = (myTextView)findViewById(R.id.topbar_title),
                access_title = (myTextView)findViewById(R.id.access_title);

        topbar_title.setLanguageText(new String[]{"About this app", "關於這個程式", "关于这个程式"});
        topbar_title.setDefault(this);


        access_title.setLanguageText(new String[]{"Accessibility Statement", "輔助功能聲明", "辅助功能声明"});
        access_title.setDefault(this);

        DocumentView topbar_content = (DocumentView)findViewById(R.id.topbar_content);
        // Language 0 gets the English typeface; every other value, including the two Chinese
        // variants, gets the Chinese one.
        if(AppHelper.getInstance(About.this).getCurrentLanguage() == 0){
            topbar_content.getDocumentLayoutParams().setTextTypeface(en);
        }else{
            topbar_content.getDocumentLayoutParams().setTextTypeface(zh);
        }

        // Entries are ordered like the title strings, English then two Chinese variants, so the
        // current language index picks one; the leading breaks push the body below the heading.
        String content = getCurrentLanguageString(new String[]{"<br><br>" +
                "“iM Guide” is a museum mobile multimedia guide platform. Visitors can have a deeper " +
                "understanding on exhibits through audio, text, and multimedia contents. Indoor navigation " +
                "technique and outdoor Global Positioning System (GPS) provide locations of exhibits and facilities." +
                " The “iM Guide” is at this stage applied to the Jockey Club Environmental Conservation Gallery, " +
                "Biodiversity Gallery and other facilities of the Hong Kong Science Museum, main foyer of the Hong Kong " +
                "Space Museum as well as the navigation and introduction of 16 spots along the Dr Sun Yat-sen Historical " +
                "Trail. It will provide services to various museums of the Civic Heritage Bureau in future. <br>",
                "<br><br>" +
                "「智博行」是一個博物館流動資訊及導覽平台，利用語音、文字及多媒體內容，深入介紹展品。" +
                "平台以室內定位技術及戶外全球定位系統提供展品和設施的位置。現階段「智博行」適用於香港科學館的賽馬會環保廊、生物多樣性展廳和" +
                "館內的不同設施、香港太空館大堂，以及孫中山史蹟徑16個史蹟點的導航及介紹，並會在將來為市政文物局轄下不同的博物館提供服務。<br>",
                "<br><br>" +
                "「智博行」是一个博物馆流动资讯及导览平台，利用语音，文字及多媒体内容，深入介绍展品。" +
                "平台以室内定位技术及户外全球定位系统提供展品和设施的位置。现阶段「智博行」适用于香港科学馆的赛马会环保廊，生物多样性展厅和" +
                "馆内的不同设施，香港太空馆大堂，以及孙中山史迹径16个史迹点的导航及介绍，并会在将来为市政文物局辖下不同的博物馆提供服务。<br>"}
        );
        topbar_content.getDocumentLayoutParams().setLineHeightMultiplier(2f);
        topbar_content.getDocumentLayoutParams().setTextAlignment(TextAlignment.JUSTIFIED);
        // Base size 14 dip grows by 2 dip per font-size step from AppHelper, so a font size of 2
        // gives 14 + 4 = 18 dip.
        topbar_content.getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + (getFontSize() * 2));
        topbar_content.setText(Html.fromHtml(content));
        // Uses the same parsed text as the content description so screen readers read the body
        // rather than the view type.
        topbar_content.setContentDescription(Html.fromHtml(content));

        DocumentView access_content = (DocumentView)findViewById(R.id.access_content);
        if(AppHelper.getInstance(About.this).getCurrentLanguage() == 0){
            access_content.getDocumentLayoutParams().setTextTypeface(en);
        }else{
            access_content.getDocumentLayoutParams().setTextTypeface(zh);
        }

        // Reuses the content variable; the first block's text has already been parsed and set, so
        // overwriting it does not affect topbar_content.
        content = getCurrentLanguageString(new String[]{
                "<br><br>We have incorporated appropriate features in this app, if you still encounter difficults in using this app, please contact us via email, support@museum-app.example.<br>",
                "<br><br>我們已在此應用程序中合併了適當的功能，如果您在使用此應用程序時仍然遇到困難，請通過電子郵件support@museum-app.example與我們聯繫。<br>",
                "<br><br>我们已在此应用程序中合併了适当的功能，如果您在使用此应用程序时仍然遇到困难，请通过电子邮件support@museum-app.example与我们联繫。<br>"
        });
        // Same styling as the first block, so the two sections match on screen and change size
        // together with the font setting.
        access_content.getDocumentLayoutParams().setLineHeightMultiplier(2f);
        access_content.getDocumentLayoutParams().setTextAlignment(TextAlignment.JUSTIFIED);
        access_content.getDocumentLayoutParams().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 + (getFontSize() * 2));
        access_content.setText(Html.fromHtml(content));
        access_content.setContentDescription(Html.fromHtml(content));
    }

    @Override
    protected int getResourceLayoutId() {
        // BaseActivity.onCreate inflates this layout, which has to contain every view id looked up
        // in onCreate.
        return R.layout.about_this_app;
    }
}
