/*
 * Drives the panel editor end to end under Robolectric. Each test starts the overlay service,
 * waits until its popup has loaded the main items, and registers the service's binder so that
 * later bindService calls from activities reach this same instance. Tests open the editor through
 * Main's panel row, tap slots on the two pager pages and choose actions in the latest picker
 * dialog. They then check three places that must agree: the editor's labels, the JSON lists in
 * shared preferences, and the popup held by the running service. The third test checks the picker
 * adapter on its own, with background icon loads queued by hand.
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

import com.tortetor.service.EasyTouchService;
import com.tortetor.view.ContentPopupView;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.util.*;

import app.action.ActionItem;
import app.data.ActionRegistry;
import app.dialog.ActionSelectDialog;
import app.panel.ActionListAdapter;

/** Main -> PanelSettingActivity edits the panel's main and settings pages; the running service follows. */
@RunWith(RobolectricTestRunner.class)
public class PanelEditingTest {
    private Application app;
    /**
     * Controller for the service started in setUp; popupView reads its popupDialog field, so each
     * test depends on this instance staying alive.
     */
    private ServiceController<EasyTouchService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before the service is built and started, so the permission is already in place when
        // the start command runs.
        ShadowSettings.setCanDrawOverlays(true);
        Intent start = new Intent(app, EasyTouchService.class).setAction("com.truiton.foregroundservice.action.startforeground");
        service = Robolectric.buildService(EasyTouchService.class, start).create().startCommand(0, 1);
        // The tests below read slots from this popup, so setup does not go on until its main items
        // are set.
        waitFor(() -> popupView().mainItems != null);
        // Maps the service's component to the binder from onBind, so when the editor binds
        // EasyTouchService it receives this running instance; openEditor waits for that connection
        // through remoteService.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EasyTouchService.class), service.get().onBind(start));
    }

    @Test
    public void editedMainSlotIsSavedAndShownInThePanel() throws Exception {
        // The pager holds two pages: index 0 edits the main list and index 1 edits the settings
        // list.
        ViewGroup pager = openEditor().findViewById(R.id.panel_pager);
        assertEquals(2, pager.getChildCount());
        View mainPage = pager.getChildAt(0), settingsPage = pager.getChildAt(1);
        // Labels fill in only after the editor gets the lists from the service, so the test waits
        // for the first slot of each page before reading any.
        waitFor(() -> label(mainPage, 0).equals(text(R.string.menu_notification)) && label(settingsPage, 0).equals(text(R.string.menu_wifi)));
        // The main page's menu area has eight icon slots.
        assertEquals(8, ContentPopupView.findIconViews(mainPage.findViewById(R.id.menu)).size());
        assertEquals(text(R.string.menu_home), label(mainPage, 1));
        assertEquals(text(R.string.menu_bluetooth), label(settingsPage, 1));
        // Every slot on both pages must draw an icon; shows() also rejects a level-list that has
        // nothing for the current level.
        for (View page : new View[]{mainPage, settingsPage}) {
            for (View slot : ContentPopupView.findIconViews(page)) {
                assertTrue(shows(slot.findViewById(R.id.image)));
            }
        }

        // a slot tap opens the picker with the popup actions
        slot(mainPage, 1).performClick();
        // picker() asserts that the latest dialog is a showing ActionSelectDialog, so the slot
        // click must be what opened it.
        GridView grid = picker();
        // The grid lists exactly the registry's popup actions, which is why position() can index
        // into that same list.
        assertEquals(ActionRegistry.getPopupActions().size(), grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // hide is a gesture: from the panel, the panel's dismiss would bring the chathead back
            assertNotEquals(1032, ((ActionItem) grid.getAdapter().getItem(i)).getAction());
            assertTrue(shows(grid.getAdapter().getView(i, null, grid).findViewById(R.id.custom_button_layout_img)));
        }
        // Choosing action 1020 for slot 1 relabels it at once with the screenshot string; the save
        // lands later, hence the wait below.
        click(grid, position(1020));

        assertEquals(text(R.string.menu_screenshot), label(mainPage, 1));
        // The preference is written after the click, so the test waits until list_main mentions
        // 1020 before parsing it.
        waitFor(() -> stored("list_main").contains("1020"));
        JSONArray saved = new JSONArray(stored("list_main"));
        // Slot 0 keeps action 1037 and slot 1 now holds 1020, so only the tapped entry changed.
        assertEquals(1037, saved.getJSONObject(0).getInt("action"));
        assertEquals(1020, saved.getJSONObject(1).getInt("action"));

        // the service reloads the list (setTitle): the panel's main page shows it
        waitFor(() -> label(popupView().findViewById(R.id.main), 1).equals(text(R.string.menu_screenshot)));
    }

    @Test
    public void noneOnSettingsPageShowsAddInEditorAndHidesTheSlotInThePanel() throws Exception {
        PanelSettingActivity editor = openEditor();
        View page = ((ViewGroup) editor.findViewById(R.id.panel_pager)).getChildAt(1);
        // Slot 2 on the settings page starts labelled with the location string.
        waitFor(() -> label(page, 2).equals(text(R.string.menu_location)));
        slot(page, 2).performClick();
        // Action 1030 is the none choice (SettingsTest labels it menu_action_none); in the editor
        // the slot then shows the add drawable in place of an action icon.
        click(picker(), position(1030));

        // getCreatedFromResId gives the resource id the drawable was loaded from, so this checks
        // that the slot image came from action_add.
        assertEquals(R.drawable.action_add, shadowOf(((ImageView) slot(page, 2).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        waitFor(() -> stored("list_setting").contains("1030"));
        assertEquals(1030, new JSONArray(stored("list_setting")).getJSONObject(2).getInt("action"));
        // In the service's popup the settings list sits under the system view; the none slot there
        // is hidden with GONE rather than drawn empty.
        View system = popupView().findViewById(R.id.system);
        waitFor(() -> slot(system, 2).getVisibility() == View.GONE);

        // a new editor reads the saved list
        editor.finish();
        // A fresh editor must read list_setting back: slot 1 still shows bluetooth, and slot 2 has
        // an empty label.
        View again = ((ViewGroup) openEditor().findViewById(R.id.panel_pager)).getChildAt(1);
        waitFor(() -> label(again, 1).equals(text(R.string.menu_bluetooth)));
        assertEquals("", label(again, 2));
    }

    @Test
    public void pickerRowReusedDuringAnAppIconLoadKeepsItsNewIcon() {
        // Async tasks are collected in this list instead of running, so the app-icon load can be
        // finished after its row has been reused.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // Giving the item a package name sends the adapter down the app-icon loading path.
        ActionItem gallery = new ActionItem(2000, "Gallery", "action_add");
        gallery.setPackageName("com.example.gallery");
        ActionItem home = (ActionItem) ActionRegistry.getAllActions().get(1002);
        ActionListAdapter adapter = new ActionListAdapter(app, 0, new ArrayList<>(List.of(gallery, home)));
        // Row 0 binds the gallery item and queues its icon load.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null); // scrolled: the row now shows home while the app's icon loads
        // The stale load runs only after the row was rebound to home; it must not overwrite the
        // home icon.
        loads.forEach(Runnable::run);
        idle();
        // Resolves home's icon name to a drawable id in the app package, for comparison with the
        // row's image.
        int homeIcon = app.getResources().getIdentifier(home.getIconId(), "drawable", app.getPackageName());
        assertEquals(homeIcon, shadowOf(((ImageView) row.findViewById(R.id.custom_button_layout_img)).getDrawable()).getCreatedFromResId());
    }

    // Main's panel row opens the editor, which binds the service
    private PanelSettingActivity openEditor() throws Exception {
        // Clicking row_panel records a started intent that shadowOf(main) returns; the editor is
        // built from that intent so it gets the same component and extras.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.row_panel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PanelSettingActivity.class.getName(), intent.getComponent().getClassName());
        PanelSettingActivity editor = Robolectric.buildActivity(PanelSettingActivity.class, intent).setup().get();
        // remoteService becomes non-null once the bind mapped in setUp connects, and the tests
        // need the service's lists from it.
        waitFor(() -> editor.remoteService != null);
        return editor;
    }

    /**
     * Matches a throwaway ActionItem that carries only the action, so it relies on ActionItem
     * equality going by action id; it returns -1 when the action is absent.
     */
    private static int position(int action) {
        return ActionRegistry.getPopupActions().indexOf(new ActionItem(action, "", ""));
    }

    private static GridView picker() {
        // Takes the most recent dialog, so it must be called right after the click that opened the
        // picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ActionSelectDialog && dialog.isShowing());
        return dialog.findViewById(R.id.select_action_gv_icon);
    }

    private static void click(GridView grid, int position) {
        // Passes a freshly made item view and uses the position as the id; idle then runs whatever
        // the click posted, such as the save.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    // an icon is drawn: a level-list with no item for the image's level draws nothing
    private static boolean shows(View image) {
        android.graphics.drawable.Drawable icon = ((ImageView) image).getDrawable();
        return icon != null && icon.getCurrent() != null;
    }

    private String text(int id) {
        return app.getString(id);
    }

    private String stored(String name) {
        // Reads the preference file named after the package; a missing key gives the empty string,
        // which the waits treat as not yet saved.
        return app.getSharedPreferences(app.getPackageName(), 0).getString(name, "");
    }

    private static View slot(View page, int i) {
        return ContentPopupView.findIconViews(page).get(i);
    }

    private static String label(View page, int i) {
        // Returns "?" when findIconViews holds null at that index, so a missing slot fails the
        // label check instead of throwing.
        View slot = ContentPopupView.findIconViews(page).get(i);
        return slot == null ? "?" : ((TextView) slot.findViewById(R.id.text)).getText().toString();
    }

    private ContentPopupView popupView() {
        // Reads the service's private popupDialog through Helpers.field and finds the content view
        // inside it.
        return ((Dialog) field(service.get(), "popupDialog")).findViewById(R.id.contentView);
    }
}
