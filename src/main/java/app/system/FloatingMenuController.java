package app.system;

import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortetor.assistivetouch.R;
import com.tortetor.view.PopupMenuDialog;

/**
 * The brightness panel (action 1040) inside the popup's brightness_layout: the seek bar sets the
 * screen brightness, brightness_mode switches automatic brightness on and off. Writing needs the
 * write-settings permission, which the caller checks first.
 */
public class FloatingMenuController {

    private ContentResolver resolver;

    public FloatingMenuController(PopupMenuDialog dialog) {
        resolver = dialog.getContext().getContentResolver();
    }

    public void attach(PopupMenuDialog dialog) {
        final TextView modeText = dialog.findViewById(R.id.brightness_mode);
        SeekBar seekBar = dialog.findViewById(R.id.brightness_seekbar);
        seekBar.setMax(255);
        seekBar.setProgress(Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (!fromUser)
                    return;
                // In automatic mode the system would override the chosen level.
                setMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, modeText);
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        modeText.setOnClickListener(v -> setMode(getMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                ? Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL : Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, modeText));
        // The page opens showing "auto"; show the real mode instead.
        showMode(modeText);
    }

    private int getMode() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    private void setMode(int mode, TextView modeText) {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        showMode(modeText);
    }

    private void showMode(TextView modeText) {
        modeText.setText(getMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                ? R.string.txt_lang_auto : R.string.brightness_manual);
    }

}
