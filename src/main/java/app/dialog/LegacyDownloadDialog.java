/*
 * Prompts the user to install or update another app identified by package name, with a banner and
 * text chosen for the control center or launcher package. The window is made an overlay
 * (TYPE_SYSTEM_ALERT below Android O, TYPE_APPLICATION_OVERLAY from O on) before it is shown, and
 * the layout is set only after show(). OK tries the store's market: URI, falls back to the web
 * listing, then dismisses and runs the optional callback. Setup exceptions are logged under the
 * "appdev" tag.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetor.assistivetouch.R;

import java.util.Objects;

import app.data.AppConstants;

public class LegacyDownloadDialog extends Dialog {
    /**
     * Runs after OK has tried to open the store, whether or not a launch succeeded.
     */
    public interface LegacyDownloadCallback {
        void onAction();
    }
    public LegacyDownloadDialog(final Context context, final boolean isUpdate, final LegacyDownloadCallback callback, final String packageName) {
        super(context);
        try {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
            // The window type is set before show() so the window is added as an overlay.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            } else getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setCanceledOnTouchOutside(true);
            show();

            setContentView(R.layout.download_controlcenter_layout);
            // Package names are matched exactly against two AppConstants values; any other package
            // keeps the layout's default banner and text.
            showBanner(packageName);
            showContent(packageName);

            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK allows starting the store screen from a non-activity context;
                    // NO_HISTORY drops that screen from the back stack once the user leaves it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        getContext().startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        try {
                            Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                            i2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            getContext().startActivity(i2);
                        } catch (Exception ignored) {
                        }
                    }
                    // Dismissal happens on every OK tap, whether a launch worked or not.
                    dismiss();
                    // A null callback is allowed and simply skipped.
                    if (callback != null)
                        callback.onAction();
                }
            });

            findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Applied after showContent, so update wording replaces the download text for either
            // package.
            if (isUpdate) {
                ((TextView) findViewById(R.id.title)).setText(R.string.text_update);
                ((TextView) findViewById(R.id.content)).setText(R.string.str_update_content);
            }
        }catch (Exception t){
            Log.e("appdev","downlaod excetion:"+t.toString());
        }
    }


    /**
     * Both checks run in order, so the launcher text would be the one kept if the constants
     * matched; a missing content view is skipped.
     */
    private void showContent(String packagename){
        TextView contenttxt= findViewById(R.id.content);
        if(contenttxt!=null){
            if (Objects.equals(packagename, AppConstants.CONTROL_CENTER_PACKAGE)) {
                contenttxt.setText(R.string.str_download_content);
            }
            if (Objects.equals(packagename, AppConstants.LAUNCHER_PACKAGE)) {
                contenttxt.setText(R.string.str_download_launcher_content);
            }
    }
    }
    /**
     * Unlike showContent, the ImageView is not null-checked, so the layout must contain
     * download_app_banner_image.
     */
    public void showBanner(String packagemame){
        ImageView imageView = findViewById(R.id.download_app_banner_image);
        if (Objects.equals(packagemame, AppConstants.CONTROL_CENTER_PACKAGE)) {
            imageView.setImageResource(R.drawable.banner_control_center);
        }
        if (Objects.equals(packagemame, AppConstants.LAUNCHER_PACKAGE)) {
            imageView.setImageResource(R.drawable.banner_launcher_ios);
        }
    }
}
