/*
 * Robolectric tests that drive the floating service's favourites page through its real views. The
 * chathead is tapped to open the panel, then a slot is tapped or long-pressed. Each check compares
 * what the slot shows with the JSON stored under list_favor in the package-named preferences.
 * setUp installs two launcher apps and gives only Mail a known icon, so slots are compared to that
 * drawable by identity. Service work finishes off the main thread, so waitFor polls until the view
 * and the stored string agree.
 */
package com.tortetor.assistivetouch;

import static com.tortetor.assistivetouch.Helpers.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import android.content.pm.*;
import android.graphics.drawable.*;

import com.tortetor.service.EasyTouchService;
import com.tortetor.view.ContentPopupView;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import app.action.ActionItem;
import app.data.ActionRegistry;

/** Favourite apps in the panel: add, launch, clear, kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private static final String MAIL = "com.example.mail";
    /**
     * A distinct drawable object, so the == checks prove that a slot shows exactly the icon the
     * package manager returns for MAIL.
     */
    private final Drawable mailIcon = new ColorDrawable(0xff112233);
    private Application app;
    /**
     * startService reassigns this field, so after a destroy the next start replaces the old
     * controller.
     */
    private ServiceController<EasyTouchService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay drawing is allowed so the service can add its chathead window.
        ShadowSettings.setCanDrawOverlays(true);
        install(MAIL, "Mail");
        // Maps gets no icon. It gives the picker a second tile, and that tile appearing is the
        // sign that the app list has loaded.
        install("com.example.maps", "Maps");
        shadowOf(app.getPackageManager()).setApplicationIcon(MAIL, mailIcon);
    }

    @Test
    public void addLaunchAndClearFavourite() throws Exception {
        startService();
        // Slot 2 is used throughout the test and must start out as an add slot.
        View slot = slot(openFavourites(), 2);
        assertTrue(isAdd(slot));

        slot.performClick();
        idle();
        // Tapping an add slot opens the picker with all_app_type 1 and pos set to the slot index,
        // 2 here, so the chosen app lands in that slot.
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals(AllAppActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("all_app_type", 0));
        assertEquals(2, pick.getIntExtra("pos", -1));

        // the picker binds the service as the app does and lists the launcher apps
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EasyTouchService.class), service.get().onBind(pick));
        // The picker is built from the exact intent the slot started, so it sees the same type and
        // position.
        AllAppActivity picker = Robolectric.buildActivity(AllAppActivity.class, pick).setup().get();
        View grid = picker.findViewById(R.id.app_app_gv_icon);
        // Waiting for remoteService as well means the tap below happens only after the picker is
        // bound to the service.
        waitFor(() -> tile(grid, "Maps") != null && picker.remoteService != null);
        tile(grid, "Mail").performClick();
        // Picking finishes the picker at once; the panel and the preferences update later.
        assertTrue(picker.isFinishing());

        View fav = popupView().findViewById(R.id.fav);
        // Both conditions are needed, because the icon can change before the list is saved.
        waitFor(() -> image(slot(fav, 2)).getDrawable() == mailIcon && stored().contains(MAIL));
        assertEquals(View.VISIBLE, fav.getVisibility());
        assertEquals("Mail", label(slot(fav, 2)));
        JSONArray saved = new JSONArray(stored());
        // The stored item at index 2 carries action 2000, the same code favourite() gives an app
        // item, along with its package.
        assertEquals(2000, saved.getJSONObject(2).getInt("action"));
        assertEquals(MAIL, saved.getJSONObject(2).getString("package"));

        // a tap launches the app
        slot(fav, 2).performClick();
        idle();
        assertEquals(MAIL, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Launching the app also closes the panel dialog.
        assertFalse(popup().isShowing());

        // a long press clears the slot
        slot(openFavourites(), 2).performLongClick();
        // The panel closed on launch, so it is opened again before the long press.
        waitFor(() -> isAdd(slot(popupView().findViewById(R.id.fav), 2)) && !stored().contains(MAIL));
        // A cleared slot is stored with action 1013, the code every slot of the fallback list
        // holds in the third test.
        assertEquals(1013, new JSONArray(stored()).getJSONObject(2).getInt("action"));
    }

    @Test
    public void keptAcrossRestartWhileUninstalledAppsTurnBackIntoAddSlots() throws Exception {
        // The list is edited and saved before the service starts, so the service loads it when it
        // is created.
        ArrayList<ActionItem> list = ActionRegistry.getDefaultFavorList();
        list.set(0, favourite("Mail", MAIL));
        // com.example.gone is never installed, so its slot must come back as an add slot.
        list.set(1, favourite("Gone", "com.example.gone"));
        ((EasyTouchApplication) app).saveList("list_favor", list);

        startService();
        View fav = openFavourites();
        waitFor(() -> image(slot(fav, 0)).getDrawable() == mailIcon && isAdd(slot(fav, 1)));
        // An add slot hides its label.
        assertEquals(View.GONE, slot(fav, 1).findViewById(R.id.text).getVisibility());
        slot(fav, 1).performClick();
        idle();
        // A tap on the reverted slot opens the picker for position 1.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("pos", -1));

        // onDestroy saves what the service holds; a new service reloads it
        service.destroy();
        JSONArray saved = new JSONArray(stored());
        assertEquals(2000, saved.getJSONObject(0).getInt("action"));
        assertEquals(1013, saved.getJSONObject(1).getInt("action"));
        startService();
        View again = openFavourites();
        waitFor(() -> image(slot(again, 0)).getDrawable() == mailIcon);
        assertEquals("Mail", label(slot(again, 0)));
    }

    /**
     * One bad item rejects the whole stored list, not just that entry.
     */
    @Test
    public void storedListWithInvalidItemFallsBackToDefaults() throws Exception {
        // the first item has no icon
        prefs().edit().putString("list_favor", "[{\"action\":2000,\"name\":\"Mail\",\"package\":\"" + MAIL + "\"},"
                + "{\"action\":1013,\"name\":\"\",\"icon\":\"action_add\"}]").commit();
        startService();
        View fav = openFavourites();
        JSONArray saved = new JSONArray(stored());
        // The fallback list of eight add slots replaces the raw string in storage.
        assertEquals(8, saved.length());
        for (int i = 0; i < 8; i++) {
            assertTrue(isAdd(slot(fav, i)));
            assertEquals(1013, saved.getJSONObject(i).getInt("action"));
        }
    }

    /**
     * Registers a package with one activity that answers MAIN with the LAUNCHER category, so
     * launcher queries list it under the given label.
     */
    private void install(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    private static ActionItem favourite(String name, String pkg) {
        ActionItem item = new ActionItem(2000, name, "");
        item.setPackageName(pkg);
        return item;
    }

    private SharedPreferences prefs() {
        // The package-named file, which is separate from EventPrefs' event_prefs file.
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private String stored() {
        return prefs().getString("list_favor", "");
    }

    // Main's switch action; waits until the panel's lists are loaded
    private void startService() throws Exception {
        Intent start = new Intent(app, EasyTouchService.class).setAction("com.truiton.foregroundservice.action.startforeground");
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, the same way the system
        // would start the service.
        service = Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1);
        waitFor(() -> popupView().favoriteItems != null);
    }

    private Dialog popup() {
        return (Dialog) field(service.get(), "popupDialog");
    }

    private ContentPopupView popupView() {
        return popup().findViewById(R.id.contentView);
    }

    // a tap on the chathead opens the panel, its Favorites slot (4th by default) the favourites page
    private View openFavourites() {
        View chathead = (View) field(service.get(), "chatheadView");
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a drag. Idling 400 ms of
        // looper time then runs whatever the tap posts with a delay before the panel is checked.
        chathead.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        chathead.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(popup().isShowing());
        slot(popupView().findViewById(R.id.main), 3).performClick();
        idle();
        View fav = popupView().findViewById(R.id.fav);
        assertEquals(View.VISIBLE, fav.getVisibility());
        return fav;
    }

    private static View slot(View group, int i) {
        // Slots are indexed in the order ContentPopupView.findIconViews returns them.
        return ContentPopupView.findIconViews(group).get(i);
    }

    private static ImageView image(View slot) {
        return slot.findViewById(R.id.image);
    }

    private static String label(View slot) {
        return ((TextView) slot.findViewById(R.id.text)).getText().toString();
    }

    private static boolean isAdd(View slot) {
        // Compares the resource the drawable was created from, so any add icon matches without
        // holding a reference to it.
        return shadowOf(image(slot).getDrawable()).getCreatedFromResId() == R.drawable.action_add;
    }

    // the picker's tile (R.id.content) labelled with the app's name
    private static View tile(View view, String label) {
        // A depth-first search in which only views with id content count as tiles, their label
        // read from custom_button_layout_text. It returns the first match, or null.
        TextView text = view.getId() == R.id.content ? view.findViewById(R.id.custom_button_layout_text) : null;
        if (text != null && label.equals(text.getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tile(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
