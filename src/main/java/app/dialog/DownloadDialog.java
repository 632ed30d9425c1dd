/*
 * Prompts the user to install or update another app identified by package name, with a banner and
 * text chosen for the control center or launcher package. OK opens the app's store listing through
 * a market: URI and, if no activity handles that, through a web URL. It then dismisses and runs
 * the optional callback. The dialog is shown before its layout is set, and isUpdate replaces the
 * title and body last. Setup exceptions are logged under the "appdev" tag rather than thrown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetor.assistivetouch.R;

import java.util.Objects;

import app.data.AppConstants;

public class DownloadDialog extends Dialog {
    /**
     * Called after OK has tried to open the store, whether or not either launch succeeded.
     */
    public interface DownloadCallback {
        void onAction();
    }

    public DownloadDialog(final Context context,final boolean isUpdate, final DownloadCallback callback, final String packageName) {
        super(context);
        try {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getAttributes().windowAnimations = R.style.DialogActivityAnimation;
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setCanceledOnTouchOutside(true);
            show();

            setContentView(R.layout.download_controlcenter_layout);
            // Both helpers compare the package name exactly against two AppConstants values; any
            // other package keeps the layout's default image and text.
            showBanner(packageName);
            showContent(packageName);

            findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("market://details?id=" + packageName);
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // NEW_TASK lets the store screen start from this dialog's context even when it
                    // is not an activity; NO_HISTORY keeps that screen off the back stack once the
                    // user leaves it.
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
                    // Dismiss happens on every OK tap, even when neither launch worked.
                    dismiss();
                    // The callback may be null; it is then skipped.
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

            // Runs after showContent, so the update strings override the download text set for
            // either package.
            if (isUpdate) {
                ((TextView) findViewById(R.id.title)).setText(R.string.text_update);
                ((TextView) findViewById(R.id.content)).setText(R.string.str_update_content);
            }
        }catch (Exception t){
            Log.e("appdev","downlaod excetion:"+t.toString());
        }
    }


    /**
     * Checks run in order, so the launcher text would be the one left if both constants matched; a
     * layout without a content view is skipped.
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
     * The ImageView is used without a null check, so the layout must contain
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
