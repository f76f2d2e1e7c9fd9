/*
 * Provides a common base for the app's screens. It inflates the subclass's layout, optionally
 * builds a centred custom toolbar in the theme colour, and handles back and up navigation with an
 * optional slide animation. Subclasses set the isLCSD, transition and customActionBar flags in
 * their constructors, because onCreate and the navigation handlers read them later. The remaining
 * protected helpers pass through to the AppHelper singleton, so language, font size, museum and
 * theme values come from one place.
 */
package com.briravio.mmgs.revamp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.briravio.mmgs.R;
import com.briravio.mmgs.library.UsefulScript;
import com.briravio.mmgs.revamp.helper.AlertDialogHelper;
import com.briravio.mmgs.revamp.helper.AppHelper;
import com.briravio.mmgs.ui.myTextView;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Each subclass returns its layout resource here; onCreate calls it before anything else is
     * set up.
     */
    protected abstract int getResourceLayoutId();

    /**
     * Three titles indexed by language in the order en, cht, chn; the toolbar and getTitleString
     * both index into it.
     */
    protected String[] title;
    protected TextView toolbar_title;
    /**
     * Read only in onCreate and the navigation handlers, so they must be set in a subclass
     * constructor to take effect.
     */
    boolean isLCSD = false, transition = false, customActionBar = false;
    protected BaseActivity(String en, String cht, String chn) {
        title = new String[3];
        title[0] = en;
        title[1] = cht;
        title[2] = chn;
    }

    public boolean isLCSD() {
        return isLCSD;
    }

    public void setLCSD(boolean LCSD) {
        isLCSD = LCSD;
    }

    public boolean isTransition() {
        return transition;
    }

    public void setTransition(boolean transition) {
        this.transition = transition;
    }

    public boolean isCustomActionBar() {
        return customActionBar;
    }

    public void setCustomActionBar(boolean customActionBar) {
        this.customActionBar = customActionBar;
    }

    /**
     * Replaces the stored titles and shows the entry for the current language in the toolbar_title
     * field.
     */
    public void setTitle(String[] title) {
        this.title = title;
        toolbar_title.setText(getCurrentLanguageString(title));
    }

    protected BaseActivity() {
        // The default constructor uses the same app name for all three languages, so no language
        // switch changes the title.
        this("iM Guide 智博行", "iM Guide 智博行", "iM Guide 智博行");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view before anything else, so subclasses can call findViewById right
        // after super.onCreate.
        setContentView(getResourceLayoutId());
        // Screens that set customActionBar skip all action bar and status bar styling and keep
        // whatever their theme gives.
        if(!customActionBar) {
            ActionBar actionbar = getSupportActionBar();
            actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(getThemeColor())));
            View view = getLayoutInflater().inflate(R.layout.toolbar, null);
            // Wrap-content width with Gravity.CENTER keeps the title centred in the action bar
            // rather than left-aligned after the up arrow.
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            ((Toolbar) view.findViewById(R.id.toolbar)).setBackgroundColor(getResources().getColor(getThemeColor()));
            myTextView toolbar_title = (myTextView) view.findViewById(R.id.toolbar_title);
            toolbar_title.fixSize = true;
            toolbar_title.setLanguageText(title);
            toolbar_title.setDefault(this);
            actionbar.setCustomView(view, layoutParams);
            actionbar.setDisplayShowCustomEnabled(true);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(true);

            // A transparent icon leaves the up arrow as the only visible home affordance.
            actionbar.setIcon(R.color.transparent);
            actionbar.setHomeButtonEnabled(true);
            // Gives the up button a spoken label in the current language for accessibility
            // services.
            actionbar.setHomeActionContentDescription(t(new String[] { "Back", "返回", "返回"}));
            // The status bar uses the same colour resource as the toolbar, so the top of the
            // screen reads as one band.
            getWindow().setStatusBarColor(getResources().getColor(getThemeColor()));
        }
    }

    protected String getTitleString(){
        SharedPreferences sharedPreferences= getSharedPreferences("Setting", Context.MODE_PRIVATE);
        // Defaults to 0, so with no stored language the first title is used; a stored value
        // outside 0 to 2 would index past the array.
        int currentlang = sharedPreferences.getInt("Language", 0);
        return title[currentlang];
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has started finishing, so this replaces the exit
        // animation: a slide to the right, or none.
        if(transition) {
            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }else{
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate; it finishes with the same
        // animation rule as the back button.
        if (id == android.R.id.home) {
            finish();
            if(transition) {
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }else{
                overridePendingTransition(0, 0);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void showAlert(String title, String msg){
        AlertDialogHelper.getInstance(BaseActivity.this).showAlert(title, msg);
    }
    protected void showAlert(String[] title, String[] msg){
        // Resolves both arrays to the current language before delegating, so callers can pass the
        // three-language arrays directly.
        AlertDialogHelper.getInstance(BaseActivity.this).showAlert(getCurrentLanguageString(title), getCurrentLanguageString(msg));
    }

    /**
     * Keeps the title id and message in the fragment's arguments Bundle, so the framework can
     * rebuild the dialog from them when it recreates the fragment.
     */
    public static final class MessageDialogFragment extends DialogFragment {

        private static final String ARG_TITLE_ID = "title_id";
        private static final String ARG_MESSAGE = "message";

        public static DialogFragment newInstance(@StringRes int titleId, String messageId) {
            DialogFragment dialog = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_TITLE_ID, titleId);
            args.putString(ARG_MESSAGE, messageId);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int titleId = getArguments().getInt(ARG_TITLE_ID);
            String messageId = getArguments().getString(ARG_MESSAGE);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(messageId)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                        dismiss();
                    });
            // A title id of 0 means no title; only the message and an OK button that dismisses the
            // dialog are shown.
            if (titleId != 0) {
                builder.setTitle(titleId);
            }
            return builder.create();
        }
    }

    protected String getCurrentLanguageString(String[] data){
        return AppHelper.getInstance(BaseActivity.this).getCurrentLanguageString(data);
    }
    protected int getThemeColor() {
        AppHelper helper = AppHelper.getInstance(BaseActivity.this);
        // LCSD screens always use the fixed colorPrimaryLCSD colour, whatever theme colour
        // AppHelper holds.
        if(!isLCSD()) {
            return helper.getThemeColor();
        }else{
            return R.color.colorPrimaryLCSD;
        }
    }

    protected int getMuseum(){
        AppHelper helper = AppHelper.getInstance(BaseActivity.this);
        return helper.getMuseum();
    }

    protected String getDomain(){
        AppHelper helper = AppHelper.getInstance(BaseActivity.this);
        return helper.getDomain();
    }
    protected int getFontSize() {
        AppHelper helper = AppHelper.getInstance(BaseActivity.this);
        return helper.getFontSize();
    }

    protected int getThemeBackground() {
        AppHelper helper = AppHelper.getInstance(BaseActivity.this);
        return helper.getThemeBackgronud();
    }

    protected int getCurrentLanguage() {
        AppHelper helper = AppHelper.getInstance(BaseActivity.this);
        return helper.getCurrentLanguage();
    }

    protected String getCurrentLanguageName() {
        AppHelper helper = AppHelper.getInstance(BaseActivity.this);
        return helper.getCurrentLanguageName();
    }

    protected String getUUID(){
        return UsefulScript.getUUID(BaseActivity.this);
    }

    /**
     * Reads the stored language directly with a default of -1 rather than going through AppHelper.
     * Any missing or unknown value falls back to the second entry: Language 2 gives strings[2],
     * while no stored value gives strings[1].
     */
    public String t(String[] strings){
        SharedPreferences prefs= getApplicationContext().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int currentlang = prefs.getInt("Language", -1);
        switch (currentlang) {
            case 0:
                return strings[0];
            case 1:
                return strings[1];
            case 2:
                return strings[2];
            default:
                return strings[1];
        }
    }
}
