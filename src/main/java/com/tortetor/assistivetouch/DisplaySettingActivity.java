/*
 * Lets the user tune the floating touch icon: animation speed through three radio buttons, and
 * icon size and transparency through two seek bars. Every choice is stored on the application
 * object. Size and alpha are also pushed to the bound remote service, while the animation type is
 * only stored locally. On start the stored values are read back, where -1 means unset and the
 * defaults are normal animation, size 55 and alpha 50.
 */
package com.tortetor.assistivetouch;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.tortetor.util.AdsUtils;
import com.tortetor.util.AppUtils;

import app.touch.launcher.ActivityLauncher;

/**
 * Activity custom easy touch display
 */
public class DisplaySettingActivity extends ServiceBindingActivity
{

    private RadioGroup animGroup;
    private AppCompatSeekBar sizeSeekBar, alphaSeekBar;
    private AppCompatRadioButton smoothRadio, normalRadio, quickRadio;
    private EasyTouchApplication app;

    /**
     * Every close, including back and the up arrow, runs ActivityLauncher.onFinish after the
     * normal finish.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityLauncher.onFinish(this);
    }

    /*
     *  OnSeekBarChangeListeners seekbar easy touch
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        // Values are written only when the user lets go of a bar, so dragging sends no call per
        // progress step, and setProgress in onCreate never triggers a write.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            switch (seekBar.getId()) {
                case R.id.display_setting_seekbar_alpha:
                    app.setIconAlpha(seekBar.getProgress());
                    // With no bound service, or after a RemoteException, the application value is
                    // changed but the service is not told.
                    if (remoteService != null) {
                        try
                        {
                            remoteService.setIconAlpha(seekBar.getProgress());
                        } catch (RemoteException e)
                        {
                        }
                    }
                    break;
                case R.id.display_setting_seekbar_size:
                    app.setIconSize(seekBar.getProgress());
                    if (remoteService != null) {
                        try
                        {
                            remoteService.setSize(seekBar.getProgress());
                        } catch (RemoteException e)
                        {
                        }
                    }
                    break;
            }
        }
    };
    /*
     *  onCheckedChange radio group animation
     */
    RadioGroup.OnCheckedChangeListener animListener = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Radio ids map to animation types 1 for smooth, 2 for normal and 3 for quick;
            // onCreate reads back the same numbers.
            switch (checkedId)
            {
                case R.id.display_setting_rb_anim_smooth:
                    smoothRadio.setChecked(true);
                    app.setAnimationType(1);
                    break;
                case R.id.display_setting_rb_anim_normal:
                    normalRadio.setChecked(true);
                    app.setAnimationType(2);
                    break;
                case R.id.display_setting_rb_anim_quick:
                    quickRadio.setChecked(true);
                    app.setAnimationType(3);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setupActivity(this);
        setContentView(R.layout.display_setting_activity_layout);
		setSupportActionBar(findViewById(R.id.toolbar));
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
        bindRemoteService();

        AdsUtils.showAds(this, findViewById(R.id.cardview_display_setting_native_ads), findViewById(R.id.adView_container));
        app = (EasyTouchApplication) getApplicationContext();
        animGroup = findViewById(R.id.display_setting_rg_anim);
        smoothRadio = findViewById(R.id.display_setting_rb_anim_smooth);
        normalRadio = findViewById(R.id.display_setting_rb_anim_normal);
        quickRadio = findViewById(R.id.display_setting_rb_anim_quick);

        // The listener is attached before the restore below, so checking a radio there also fires
        // it and writes the type back; with an unset type of -1, checking normal stores 2.
        animGroup.setOnCheckedChangeListener(animListener);
        sizeSeekBar = findViewById(R.id.display_setting_seekbar_size);
        alphaSeekBar = findViewById(R.id.display_setting_seekbar_alpha);

        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alphaSeekBar.setOnSeekBarChangeListener(seekBarListener);

        int anim = app.getAnimationType();
        int size = app.getIconSize();
        int pos = app.getIconAlpha();

        if(anim == - 1)
		{
			normalRadio.setChecked(true);
		}
        else
		{
			switch (anim)
			{

				case 1:
					smoothRadio.setChecked(true);
					break;
				case 2:
					normalRadio.setChecked(true);
					break;
				case 3:
					quickRadio.setChecked(true);
					break;

			}
		}


        if(size == -1)
		{
			// 55 and 50 are the starting positions when nothing has been saved; they are not
			// stored until the user moves a bar.
			sizeSeekBar.setProgress(55);
		}
        else
		{
			sizeSeekBar.setProgress(size);
		}
        if(pos == -1)
		{
			alphaSeekBar.setProgress(50);
		}
        else
		{
			alphaSeekBar.setProgress(pos);
		}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back, which ends in finish and so in
        // ActivityLauncher.onFinish.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
