/*
 * Renders three screens of the app to PNG files and prints their visible texts: the manifest's
 * launcher activity, that screen with the floating chathead painted over it, and the popup panel.
 * The service is started with the overlay permission set. Its private chathead view and layout
 * params are read by reflection so the chathead is drawn where its window params place it. Native
 * graphics and a fixed 360x640 dp xhdpi screen make the drawings real pixels. Each step idles the
 * main looper in real time so that work posted back from other threads can settle.
 */
package com.tortetor.assistivetouch;

import static com.tortetor.assistivetouch.Helpers.field;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.tortetor.service.EasyTouchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -Pstart test): the host's part only. It opens the manifest's launcher activity,
 * starts the floating button as Main's switch does, taps it, and saves each screen as a PNG under
 * target/screens, printing the texts visible on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest's launch intent, so whichever activity the
        // manifest names is the one opened.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap splash = draw(screen);
        save(splash, "1-launcher", screen);

        // Main's switch: the overlay permission, then the startforeground action.
        ShadowSettings.setCanDrawOverlays(true);
        Intent start = new Intent(app, EasyTouchService.class).setAction("com.truiton.foregroundservice.action.startforeground");
        EasyTouchService service = Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1).get();
        idle();
        View chathead = (View) field(service, "chatheadView");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) field(service, "chatheadParams");
        // Draws on a mutable copy, so the launcher bitmap passed to save stays untouched.
        Bitmap over = splash.copy(Bitmap.Config.ARGB_8888, true);
        // The chathead is not laid out inside this image, so it is measured and laid out at
        // exactly its window params size.
        chathead.measure(View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY));
        chathead.layout(0, 0, params.width, params.height);
        Canvas canvas = new Canvas(over);
        // Moves the canvas to the chathead's window position, clamped so the whole button stays
        // inside the image: x 2000 on a 720-wide image with width 100 becomes 620.
        canvas.translate(Math.min(params.x, over.getWidth() - params.width), Math.min(params.y, over.getHeight() - params.height));
        chathead.draw(canvas);
        save(over, "2-chathead", screen);

        // A tap on the chathead opens the panel.
        service.showPopup();
        idle();
        // The panel lives in its own dialog window, so its decor view is drawn separately at its
        // own size.
        View panel = ((Dialog) field(service, "popupDialog")).getWindow().getDecorView();
        save(draw(panel), "3-panel", panel);
    }

    private static void idle() throws InterruptedException {
        // Twenty rounds of a 100 ms sleep followed by idle, about two seconds in all, let work
        // from other threads post back and run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Bitmap draw(View view) {
        // A view that is not yet laid out falls back to 720x1280 and is measured and laid out at
        // that size before drawing.
        int w = view.getWidth() > 0 ? view.getWidth() : 720;
        int h = view.getHeight() > 0 ? view.getHeight() : 1280;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Bitmap bitmap, String name, View texts) throws Exception {
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the result is not needed.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        // Texts are read from the view passed in, so the chathead image lists the launcher
        // screen's texts.
        for (String text : Helpers.visibleTexts(texts)) {
            System.out.println("   " + text);
        }
    }
}
