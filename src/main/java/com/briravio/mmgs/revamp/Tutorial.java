/*
 * Builds a four-slide intro with the AppIntro library, choosing images and captions for the
 * current language: 0 English, 1 traditional Chinese, and any other value simplified Chinese. Skip
 * and Done both record the tutorial as seen through AppHelper, open Landing and finish this
 * screen, so either route leaves the intro in the same state. Slide changes and the Next button
 * update the accessibility label of the next button.
 */
package com.briravio.mmgs.revamp;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.briravio.mmgs.R;
import com.briravio.mmgs.revamp.helper.AppHelper;

public class Tutorial extends AppIntro {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each slide pairs a drawable with its caption, and slides appear in the order added. The
        // final else also catches 2 and any unexpected code, so a slide set is always added.
        if(AppHelper.getInstance(this).getCurrentLanguage() == 0) {
            addSlide(TutorialSlide.newInstance(R.drawable.t_1_en, "This tutorial image demonstrates that the top museum section supports horizontal scrolling, while the main page content supports vertical scrolling."));
            addSlide(TutorialSlide.newInstance(R.drawable.t_2_en, "Click on the museum image at the top to enter the detailed page of the museum, click on the exhibition image in the middle to enter the detailed page of the exhibition, and click on the image at the bottom center to enter the QR code scanning page."));
            addSlide(TutorialSlide.newInstance(R.drawable.t_3_en, "The bottom menu, from left to right, consists of: \"Back to Landing Page button,\"  \"Navigation Page button, \"  \"Bookmark Page button,\" and \"Search Page button.\""));
            addSlide(TutorialSlide.newInstance(R.drawable.t_4_en, "On the exhibition page, you can find the \"Add Bookmark\" and \"Share Exhibition\" buttons to the right of the title at the top of the screen. Below these, you will find the \"Recommended Routes\" button, and further down, you can find the \"Exhibition Details\" button."));
        }
        else if(AppHelper.getInstance(this).getCurrentLanguage() == 1) {
            addSlide(TutorialSlide.newInstance(R.drawable.t_1_ct, "此教程圖片展示頂部博物館支援左右滾動，以及頁面主體支援上下滾動。"));
            addSlide(TutorialSlide.newInstance(R.drawable.t_2_ct, "點擊頂部的博物館圖片進入該博物館詳細頁面，點擊中間的展覽圖片進入該展覽的詳細頁面，點擊底部中間的圖片進入QR Code掃描頁面。"));
            addSlide(TutorialSlide.newInstance(R.drawable.t_3_ct, "底部菜單從左到右依次是主頁，導航，書簽，搜索按鈕"));
            addSlide(TutorialSlide.newInstance(R.drawable.t_4_ct, "在展覽頁面中， 你可以在屏幕中上位置標題的右手邊找到新增書簽和分享展會按鍵， 緊接著在下面可以找到推薦路綫按鍵， 在推薦路綫再往下能找到展覽細節的按鍵"));


        }
        else {
            addSlide(TutorialSlide.newInstance(R.drawable.t_1_cn, "此教程图片展示顶部博物馆支持左右滚动，以及页面主体支持上下滚动。"));
            addSlide(TutorialSlide.newInstance(R.drawable.t_2_cn, "点击顶部的博物馆图片进入该博物馆详细页面，点击中间的展览图片进入该展览的详细页面，点击底部中间的图片进入QR Code扫描页面。"));
            addSlide(TutorialSlide.newInstance(R.drawable.t_3_cn, "底部菜单从左到右依次是主页，导航，书签，搜索按钮"));
            addSlide(TutorialSlide.newInstance(R.drawable.t_4_cn, "在展览页面中， 你可以在屏幕中上位置标题的右手边找到新增书签和分享展会按键， 紧接着在下面可以找到推荐路线按键， 在推荐路线再往下能找到展览细节的按键"));
        }

        // Switches slide transitions to a fade animation.
        setFadeAnimation();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Marks the tutorial as seen before leaving, so skipping counts the same as finishing.
        AppHelper.getInstance(this).setTutorialStatus(true);
        Intent intent = new Intent(Tutorial.this, Landing.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Sets the Done button's spoken label after super has handled the press, just before this
        // screen finishes.
        findViewById(R.id.done).setContentDescription("Done button, completes the tutorial");
        AppHelper.getInstance(this).setTutorialStatus(true);
        Intent intent = new Intent(Tutorial.this, Landing.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onNextPressed() {
        super.onNextPressed();
        // Relabels the next button for accessibility after each Next press.
        findViewById(R.id.next).setContentDescription("next button, completes the tutorial");
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // Rewrites the next button's label on every slide change; a language code outside 0 to 2
        // leaves the previous label in place.
        if(AppHelper.getInstance(this).getCurrentLanguage() == 0)
            findViewById(R.id.next).setContentDescription("next step");
        if(AppHelper.getInstance(this).getCurrentLanguage() == 1)
            findViewById(R.id.next).setContentDescription("下一步");
        if(AppHelper.getInstance(this).getCurrentLanguage() == 2)
            findViewById(R.id.next).setContentDescription("下一步");
    }

}
