/*
 * Lets the user pick the app language from radio buttons, with "auto" first and then the entries
 * from AppUtils.getLanguages(). The choice is kept under the "language" key of the
 * SharedPreferences file named after the package, defaulting to "auto". Picking a row saves it,
 * applies it, notifies the optional listener and cancels the dialog. The constructor builds the
 * view but does not call show(), so callers must.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.tortetor.assistivetouch.R;
import com.tortetor.util.AppUtils;

import java.util.ArrayList;

import app.action.KeyValue;

public class LanguageDialog extends Dialog {
    private Context context;
    private LanguageChangeListener listener;
    /**
     * Row i of this list is the radio button with id i; the change listener relies on that to map
     * checkedId back to a key.
     */
    private ArrayList<KeyValue> languages;

    public LanguageDialog(Context context) {
        super(context);
        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buildView();
    }

    private void loadLanguages() {
        languages = new ArrayList<>();
        // Inserted first, so "auto" always has index and button id 0.
        languages.add(new KeyValue("auto", getContext().getResources().getString(R.string.txt_lang_auto)));
        languages.addAll(AppUtils.getLanguages());
    }

    private void buildView() {
        loadLanguages();
        setContentView(R.layout.change_language_popup_layout);
        final RadioGroup languageGroup = findViewById(R.id.language);
        // Same file, mode and key that the change listener writes to.
        String currentlang = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_MULTI_PROCESS)
                .getString("language", "auto");
        int index = 0;
        int lastChecked = 0;
        for (KeyValue kv : languages) {
            RadioButton mRadioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.radio_button_layout, null);
            // Ids are list positions, e.g. the third entry gets id 2 and selects languages.get(2).
            mRadioButton.setId(index);
            mRadioButton.setText(kv.value);
            try {
                // If the font asset cannot be loaded, the button keeps its default typeface.
                mRadioButton.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/sans_regular.ttf"));
            } catch (Exception t) {
            }
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.radio_button_height));
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.radio_button_margin_left);
            mRadioButton.setPadding(params.leftMargin, 0, 0, 0);
            languageGroup.addView(mRadioButton, params);
            // The saved language is checked before the change listener is attached, so
            // preselecting it does not save or close the dialog.
            if (currentlang.equals(kv.key)) {
                mRadioButton.setChecked(true);
                // The offset is the row index times the fixed row height, e.g. index 3 with
                // 48-pixel rows gives 144 pixels; it stays 0 when no key matches.
                lastChecked = index * params.height;
            }
            index++;
        }

        final ScrollView scrollView = findViewById(R.id.scrollView);
        final int finalLastChecked = lastChecked;
        // Posted so the scroll runs after the pending layout pass, once the ScrollView has
        // measured rows to scroll over.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, finalLastChecked);
            }
        });

        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_MULTI_PROCESS).edit();
                editor.putString("language", languages.get(checkedId).key);
                // commit() writes synchronously, so the new value is stored before applyLanguage
                // runs.
                editor.commit();
                AppUtils.applyLanguage(getContext());
                if (listener != null)
                    listener.onChanged();
                // The listener is removed before cancel so later check changes during teardown
                // cannot save again.
                languageGroup.setOnCheckedChangeListener(null);
                LanguageDialog.this.cancel();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LanguageDialog.this.dismiss();
            }
        });
    }

    /**
     * Optional; a null listener is skipped when the language changes.
     */
    public void setListener(LanguageChangeListener listener) {
        this.listener = listener;
    }

    public interface LanguageChangeListener {
        void onChanged();
    }
}
