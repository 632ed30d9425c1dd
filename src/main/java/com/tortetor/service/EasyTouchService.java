package com.tortetor.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;

import com.tortetor.assistivetouch.AllAppActivity;
import com.tortetor.assistivetouch.EasyTouchApplication;
import com.tortetor.assistivetouch.IRemoteService;
import com.tortetor.assistivetouch.R;
import com.tortetor.assistivetouch.ShowIconActivity;
import com.tortetor.assistivetouch.SplashActivity2;
import com.tortetor.assistivetouch.TransparentActivity;
import com.tortetor.assistivetouch.TransparentScreenRecordActivity;
import com.tortetor.util.AppUtils;
import com.tortetor.util.EventPrefs;
import com.tortetor.util.MiuiUtils;
import com.tortetor.view.ContentPopupView;
import com.tortetor.view.PopupMenuDialog;

import app.core.anim.AnimationHelper;
import app.data.ActionRegistry;
import app.data.AppConstants;
import app.system.AppLauncher;
import app.system.FlashlightController;
import app.system.FloatingMenuController;
import app.system.LocationController;
import app.system.MemoryCleaner;
import app.system.BluetoothController;
import app.system.SoundController;
import app.core.controller.PopupActionController;
import app.system.ScreenLockController;
import app.system.SystemActionLauncher;
import app.system.RotationController;
import app.system.WifiController;
import app.system.WriteSettingHelper;
import app.dialog.LegacyDownloadDialog;
import app.action.ActionItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Implements View.OnClickListener only for the rating dialog's stars and buttons and the two
 * permission buttons handled in onClick; chathead touches and popup item clicks are wired through
 * separate listeners created below.
 */
public class EasyTouchService extends Service implements View.OnClickListener {

    /**
     * Notification id passed to every startForeground call in this class, so each call replaces
     * the one ongoing notification instead of adding a second one; hideChathead relies on this to
     * swap the notification's text and target activity.
     */
    private static final int FOREGROUND_SERVICE = 101;
    /**
     * Set by the GestureDetector's onDoubleTap and cleared by the touch listener on ACTION_UP, so
     * the release that ends a double tap does not also run the single-tap logic. Being static, it
     * is shared by every instance of the service.
     */
    private static boolean isDoubleTap;
    /**
     * Set by onLongPress and cleared on the next ACTION_DOWN or ACTION_UP, so the finger lifting
     * after a long press neither opens the popup nor schedules a single tap.
     */
    private static boolean isLongPress;
    /**
     * Holds the deferred single tap; onDoubleTap removes singleTapRunnable from it, so when a
     * second tap arrives within the double-tap timeout only the double-tap action runs.
     */
    private final Handler doubleTapHandler = new Handler();
    /**
     * Runs handleChatheadTap after the double-tap timeout has passed without a second tap; it is
     * only posted when a double-tap gesture is configured, otherwise the tap is handled at once.
     */
    private final Runnable singleTapRunnable = new Runnable() {
        @Override
        public void run() {
            handleChatheadTap();
        }
    };
    /**
     * Icon size as a percentage of the chathead_size dimension: the stored size setting plus 50,
     * so a setting of 50 gives 100 percent and a setting of 0 gives half size.
     */
    int iconScale;
    /**
     * Cached copies of the chathead window's width and height; snapToEdge, showPopup and the touch
     * listener read these instead of chatheadParams, so every size change must update both places.
     */
    int chatheadWidth;
    int chatheadHeight;
    EasyTouchApplication app;
    /**
     * Opaque dark grey ARGB default for the popup background, replaced by the application's stored
     * color in initPopup and by setDisplayColor over the binder.
     */
    int displayColor = 0xff494949;
    GestureDetector gestureDetector;
    /**
     * Read by the popup's dismiss handler to decide whether this dismissal counts toward the
     * rating prompt; actions that hand off to another screen set it to false, and the handler sets
     * it back to true after every dismissal.
     */
    boolean showRateOnDismiss = true;
    /**
     * Brightness panel inside the popup layout; found in initPopup, hidden each time showPopup
     * opens the menu, and given a back key that returns to page 5 through action 1041.
     */
    View brightnessLayout;
    private WindowManager windowManager;
    MemoryCleaner memoryCleaner;
    /**
     * Fade-out animator started by showPopup; the dismiss handler cancels it before fading the
     * icon back in, so the two animations do not fight over the view's visibility.
     */
    private ObjectAnimator fadeAnimator;
    AlertDialog permissionDialog;
    /**
     * Schedules hideRunnable; scheduleChatheadHide clears and reposts it, so the 2 second idle
     * countdown restarts on every drag end, dismissal and service start.
     */
    private Handler hideHandler = new Handler();
    /**
     * Fades the idle chathead from fully opaque to chatheadAlpha by animating the window's alpha
     * through WindowManager rather than the view's own alpha.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Fades only when the icon is attached and fully opaque; ACTION_DOWN and the
                // popup's dismiss handler set the alpha back to 1, which re-arms this check for
                // the next idle period.
                if (chatheadView.isAttachedToWindow() && chatheadParams != null && chatheadParams.alpha == 1) {
                    chatheadParams.alpha = chatheadAlpha;
                    // One ValueAnimator is created lazily and reused for every fade, so
                    // ACTION_DOWN can cancel whichever fade is in progress through this single
                    // field.
                    if (alphaAnimator == null) {
                        alphaAnimator = new ValueAnimator();
                    }
                    PropertyValuesHolder propertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, chatheadAlpha);
                    alphaAnimator.setValues(propertyValuesHolder);
                    // Listeners are cleared before adding the new one; without this each reuse of
                    // the animator would stack another listener and every frame would update the
                    // layout several times.
                    alphaAnimator.removeAllUpdateListeners();
                    alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            try {
                                // Each frame copies the animated alpha into the shared layout
                                // params and relays them; failures, such as the view having been
                                // removed meanwhile, are swallowed so the animation simply runs to
                                // its end.
                                chatheadParams.alpha = (float) animation.getAnimatedValue("alpha");
                                windowManager.updateViewLayout(chatheadView, chatheadParams);
                            } catch (Exception exception) {
                            }
                        }
                    });
                    // 250 ms fade, for example from 1.0 down to 0.5 when the stored alpha progress
                    // is 40, since chatheadAlpha is computed as (40 + 10) / 100.
                    alphaAnimator.setDuration(250);

                    alphaAnimator.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    private ValueAnimator alphaAnimator;
    /**
     * Window alpha the icon fades to when idle, computed as (progress + 10) / 100, so the lowest
     * stored progress of 0 still leaves the icon at 0.1 and a progress of 90 keeps it opaque.
     */
    float chatheadAlpha = 1;
    private AppLauncher appLauncher;
    private ImageView chatheadView;
    /**
     * Layout params of the chathead overlay window; x and y are its top-left position in pixels
     * because gravity is TOP|LEFT, and the drag, snap, fade and resize code all mutate this one
     * object before relaying it.
     */
    private WindowManager.LayoutParams chatheadParams;
    /**
     * Display size captured in initChathead and refreshed in onConfigurationChanged; snapToEdge
     * uses half of each value to choose a quarter and the full values as the right and bottom edge
     * positions.
     */
    private int screenWidth, screenHeight;
    /**
     * Created once and reused by snapToEdge for every slide that is too long to jump; a slide
     * already running is cancelled before the next one starts.
     */
    private ValueAnimator moveAnimator;
    /**
     * Large notification icon decoded on an IO thread in onCreate; buildNotification only attaches
     * it when it is non-null and not recycled, so notifications built before decoding finishes
     * carry no large icon.
     */
    private Bitmap notificationIcon;
    private SoundController soundController;
    private WifiController wifiController;
    private BluetoothController bluetoothController;
    private LocationController locationController;
    private ScreenLockController screenLockController;
    private RotationController rotationController;
    /**
     * tracks the flashlight state
     */
    private CameraManager.TorchCallback torchCallback;

    private FlashlightController flashlightController;
    private PopupMenuDialog popupDialog;
    private ContentPopupView popupView;
    private FloatingMenuController floatingMenuController;

    private Notification foregroundNotification;
    private AppCompatImageView rateStar1;
    private AppCompatImageView rateStar2;
    private AppCompatImageView rateStar3;
    private AppCompatImageView rateStar4;
    private AppCompatImageView rateStar5;
    private AlertDialog rateDialog;
    private int rating = 0;
    /**
     * Copy of whichever list the popup currently shows; the item click and long-click listeners
     * index into it by adapter position, so switchActionList must refresh it whenever the page
     * changes or positions would map to items of the previous page.
     */
    private ArrayList<ActionItem> displayList = new ArrayList<ActionItem>(9);
    /**
     * The main, settings and favorite lists are replaced wholesale when loaded from the
     * application, and popupView's item fields are pointed at the same objects, so in-place edits
     * such as favorite slot changes are seen by both sides.
     */
    private ArrayList<ActionItem> mainList = new ArrayList<ActionItem>(9);
    private ArrayList<ActionItem> settingsList = new ArrayList<ActionItem>(9);
    private ArrayList<ActionItem> favorList = new ArrayList<ActionItem>(9);
    /**
     * Recomputed on every ACTION_UP from the double_click_gesture setting, where the value 1030
     * disables it; onDoubleTap reads the value left by the previous release.
     */
    private boolean doubleTapEnabled = false;
    /**
     * Chooses between showAnchored and showAt in showPopup and is also handed to the popup's
     * dismiss handler setup in initPopup.
     */
    private boolean popupAnchored = false;
    /**
     * No-argument Handler bound to the looper of the thread that constructs the service, which for
     * an Android Service is the main thread; binder calls post their view work here.
     */
    Handler uiHandler = new Handler();
    /**
     * Binder returned from onBind; its methods run on binder threads, so every method that touches
     * views posts to uiHandler or hops threads with RxJava schedulers.
     */
    private IRemoteService.Stub serviceCallback = new IRemoteService.Stub() {

        @Override
        public void stop() {
            // Rebuilds the popup's page groups on the main thread; nothing happens when the popup
            // view has not been created yet.
            uiHandler.post(() -> {
                if (popupView != null) {
                    popupView.initGroups();
                }
            });
        }

        @Override
        public void updateList(final String list_name) {
            if (list_name != null && popupView != null) {
                // Reloads every list on an IO thread and points popupView's fields at the fresh
                // lists, then on the main thread pushes the named list into the view. Lists other
                // than list_main and list_setting only take effect through the fields assigned
                // here.
                Single.fromCallable(() -> {
                    app.loadLists();
                    mainList = app.getMainList();
                    favorList = app.getFavorList();
                    settingsList = app.getSettingList();
                    popupView.mainItems = mainList;
                    popupView.favoriteItems = favorList;
                    popupView.systemItems = settingsList;
                    return true;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                    // The popup view may have gone away while the reload was running on the IO
                    // thread, so the main-thread step checks for it again before updating.
                    if (popupView == null) {
                        return;
                    }
                    if (list_name.equals("list_main")) {
                        popupView.updateList(list_name, mainList);
                    } else if (list_name.equals("list_setting")) {
                        popupView.updateList(list_name, settingsList);
                    }
                });
            }
        }

        @Override
        public void setSize(int size) {
            uiHandler.post(() -> {
                // Example: a size of 30 gives iconScale 80, so the window becomes 80 percent of
                // chathead_size on each side; height is copied from width to keep the icon square,
                // and the cached width and height follow so snapping and popup placement use the
                // new size.
                iconScale = size + 50;
                chatheadParams.width = (int) (getResources().getDimension(R.dimen.chathead_size) * ((float) iconScale / 100));
                chatheadParams.height = chatheadParams.width;
                chatheadHeight = chatheadParams.height;
                chatheadWidth = chatheadParams.width;
                try {
                    windowManager.updateViewLayout(chatheadView, chatheadParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }

        @Override
        public void setIconAlpha(int alpha) {
            uiHandler.post(() -> {
                // Example: an alpha of 90 gives (90 + 10) / 100 = 1.0. The value is applied to the
                // window at once, and hideRunnable fades to the same chatheadAlpha after later
                // idle periods.
                chatheadAlpha = (float) (alpha + 10) / 100;
                chatheadParams.alpha = chatheadAlpha;
                try {
                    windowManager.updateViewLayout(chatheadView, chatheadParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }

        @Override
        public void setThemeIndex(int pos) {
            // The theme name is looked up on the binder thread before posting, so an index outside
            // the theme list throws from get and nothing is posted.
            String theme = app.getThemeList().get(pos);
            uiHandler.post(() -> {
                int drawableId = getResources().getIdentifier(theme, "drawable", getPackageName());
                // getIdentifier returns 0 when no drawable has that name, in which case the
                // current image is kept.
                if (drawableId > 0) {
                    if (chatheadView != null)
                        chatheadView.setImageResource(drawableId);
                }
            });
        }

        @Override
        public void setFavorite(String name, String packagename, int position) {
            AppUtils.log("name = " + name + " póition = " + position + " packagename = " + packagename);
            // Runs on the main thread because it opens the popup and updates views; only the
            // saving step below is moved to the IO thread. The slot at position is replaced in
            // place, so position must already exist in favorList or remove throws.
            Single.fromCallable(() -> {
                AppUtils.log("packagename = " + packagename);
                // Action code 2000 marks a favorite app item; performAction launches the package
                // set here and the long-click listener clears such a slot back to an empty item.
                ActionItem actionItem = new ActionItem(2000,
                        name, "");
                actionItem.setPackageName(packagename);
                showPopup();
                favorList.remove(position);
                favorList.add(position, actionItem);
                popupView.favoriteItems = favorList;
                popupView.refreshFavorites();
                popupView.hideGroups();
                // Shows the favorites page anchored, with no source view, so the user sees the
                // newly filled slot right after the popup opens.
                switchActionList(3, true, null);
                return true;
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io()).subscribe(aBoolean -> {
                AppUtils.log(" mApp.saveList thread = " + Thread.currentThread());
                app.saveList("list_favor", favorList);
            });

        }

        @Override
        public void configure(int intValue, long longValue, boolean boolValue, float floatValue, double doubleValue, String text) {

        }

        @Override
        public int getStatus() {

            // Always returns 0, whatever the service's state.
            return 0;
        }

        @Override
        public void setDisplayColor(int color) {
            // Applies the new color on the main thread; the popup background must be a
            // GradientDrawable for the cast below.
            uiHandler.post(() -> {
                displayColor = color;
                if (popupDialog != null) {
                    View view = popupDialog.findViewById(R.id.root_view);
                    GradientDrawable bg = (GradientDrawable) view.getBackground();
                    // Subtracting 0x10000000 lowers only the alpha byte by 16, for example
                    // 0xff494949 becomes 0xef494949, so a color picked this way is drawn slightly
                    // translucent while initPopup applies the stored color unchanged.
                    bg.setColor(displayColor - 0x10000000);
                }
            });
        }
    };
    /**
     * With FALSE, onBind hands out serviceCallback; only a true value would return the empty
     * LocalBinder instead.
     */
    private Boolean useLocalBinder = Boolean.FALSE;
    /**
     * Maps a popup item click to performAction through displayList; the size check skips positions
     * that displayList does not cover, such as on pages for which switchActionList leaves it
     * unchanged.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (displayList.size() > position) {
                ActionItem actionItem = displayList.get(position);
                if (actionItem != null) {
                    performAction(actionItem, view, position);
                }
            }
        }
    };
    /**
     * Long press offers secondary behavior for a few action codes: recent apps for 1000, Wi-Fi
     * settings for 1005, Bluetooth settings for 1007 and clearing of a favorite slot for 2000;
     * returning true consumes the press so a normal click does not follow.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int action = displayList.get(position).getAction();
            switch (action) {
                case 1000:
                    new SystemActionLauncher(EasyTouchService.this, popupDialog, "com.tortetor.assistivetouch_ACTION_RECENT_APP");
                    break;
                case 1005:
                    popupDialog.dismiss();
                    wifiController.openWifiSettings();
                    break;
                case 1007:
                    popupDialog.dismiss();
                    bluetoothController.openSettings();
                    break;
                case 2000:
                    // clear the favorite slot
                    Single.fromCallable(() -> {
                        favorList.remove(position);
                        favorList.add(position, ActionRegistry.EMPTY_ITEM);
                        app.saveList("list_favor", favorList);
                        return true;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                        // The popup view can be gone by the time the save completes, so the
                        // refresh and page switch are skipped in that case.
                        if (popupView == null) {
                            return;
                        }
                        popupView.refreshFavorites();
                        switchActionList(3, true, null);
                    });
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public EasyTouchService() {
        new LocalBinder();
    }

    private void requestOverlayPermission() {
        // Builds a LegacyDownloadDialog for the control-center package whose callback dismisses
        // the popup; performAction uses this for action 1042 when that package is missing or too
        // old.
        AppUtils.log("");
        LegacyDownloadDialog dialog = new LegacyDownloadDialog(this, false, () -> {
            if (popupDialog != null)
                popupDialog.dismiss();
        }, AppConstants.CONTROL_CENTER_PACKAGE);
    }

    /**
     * Puts the service in the foreground with a notification that opens the given activity.
     */
    private void startForegroundNotice(Class<?> cls, int contentTitle, int contentText) {
        // Starts or updates the foreground state with a notification that opens cls when tapped.
        // NEW_TASK is required because the activity is launched from a service context, and
        // CLEAR_TASK drops any existing task of that activity first.
        Intent notificationIntent = new Intent(EasyTouchService.this, cls);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent;

        // From Android M the pending intent is created immutable, which newer Android versions
        // require to be declared explicitly; older versions take no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(EasyTouchService.this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(EasyTouchService.this, 0, notificationIntent, 0);
        }

        NotificationCompat.Builder builder = buildNotification(getString(contentTitle), contentText);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        builder.setShowWhen(true);
        foregroundNotification = builder.build();
        // Reusing FOREGROUND_SERVICE replaces the previous notification, which is how onCreate,
        // onStartCommand and hideChathead each switch its text and tap target.
        startForeground(FOREGROUND_SERVICE, foregroundNotification);
    }

    private String createNotificationChannel(String channelId, String channelName) {
        // Notification channels exist only from Android O, so this is called only from that
        // version on; creating a channel whose id already exists is accepted by
        // NotificationManager, so repeated calls are harmless.
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        NotificationManager service = getSystemService(NotificationManager.class);
        service.createNotificationChannel(chan);
        return channelId;
    }

    private NotificationCompat.Builder buildNotification(String stringStatus, int id) {
        // Below Android O the channel id stays empty and no channel is created, since the builder
        // ignores channels on those versions.
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Easy Touch Service";
            NOTIFICATION_CHANNEL_ID = "easytouchservice";
            createNotificationChannel(NOTIFICATION_CHANNEL_ID, channelName);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // The title and ticker are the app name followed by the status string, for example the app
        // name plus the is_running text while the icon is shown.
        builder.setContentTitle(getResources().getString(R.string.app_name) + " " + stringStatus);
        builder.setTicker(getResources().getString(R.string.app_name) + " " + stringStatus);
        builder.setContentText(getText(id));
        // Asks the system to show the foreground notification immediately instead of deferring it,
        // as newer Android versions may otherwise do for foreground services.
        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
        builder.setSmallIcon(R.drawable.ic_small_noti_circle);
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        if (notificationIcon != null && !notificationIcon.isRecycled()) {
            builder.setLargeIcon(notificationIcon);
        }
        return builder;
    }

    private void bindPopupListeners() {
        // Hands the loaded lists and the click listeners to the popup view, then builds its
        // groups. It runs on the main thread after loadActionLists has finished, which is what
        // makes showPopup's null checks pass.
        popupView.mainItems = mainList;
        popupView.favoriteItems = favorList;
        popupView.systemItems = settingsList;
        popupView.itemClickListener = itemClickListener;
        popupView.itemLongClickListener = itemLongClickListener;
        popupView.backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button returns to the main page, page 1, except while favorites are
                // showing, where it goes back to the page recorded in popupView.selectedPage.
                int listType = 1;
                if (popupView != null && popupView.isFavoriteShowing()) {
                    listType = popupView.selectedPage;
                }
                switchActionList(listType, false, view);
            }
        };
        popupView.initGroups();

        if (brightnessLayout != null) {
            // The brightness panel's back key runs action 1041 through performAction, which
            // switches the popup to page 5.
            brightnessLayout.findViewById(R.id.backkey).setOnClickListener(backClick -> {
                performAction(new ActionItem(1041,
                        "", ""), backClick, 0);
            });
        }
    }

    private boolean isTargetAppInstalled() {
        try {
            // Counts the control-center app as usable only at version code 15 or higher; for
            // example version 14 returns false, as does a package that is not installed at all.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(AppConstants.CONTROL_CENTER_PACKAGE, 0);
            int currentVersion = packageInfo.versionCode;
            if (currentVersion < 15) {
                return false;
            }
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void loadActionLists() {
        // Runs on an IO thread from initPopup and does nothing before the application object is
        // set. Each list is reset to its defaults when it is null or fails isListValid, so one
        // broken item, for example one with action 0, resets its whole list.
        if (app == null) return;
        app.loadLists();
        mainList = app.getMainList();
        favorList = app.getFavorList();
        settingsList = app.getSettingList();
        if (mainList == null || !isListValid(mainList)) {
            app.resetMainList();
            mainList = app.getMainList();
        }
        if (favorList == null || !isListValid(favorList)) {
            app.resetFavorList();
            favorList = app.getFavorList();
        }
        if (settingsList == null || !isListValid(settingsList)) {
            app.resetSettingList();
            settingsList = app.getSettingList();
        }
    }

    private void openControlCenter() {
        AppUtils.log("");
        try {
            // Opens the control-center activity directly with a finish extra and a toast, then
            // dismisses the popup. It is the fallback when starting that app's service throws; any
            // failure here is only logged.
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(AppConstants.CONTROL_CENTER_PACKAGE, AppConstants.CONTROL_CENTER_ACTIVITY));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("finish", true);
            startActivity(intent);
            Toast.makeText(this, R.string.str_start_controlcenter_service, Toast.LENGTH_LONG).show();
            popupDialog.dismiss();
        } catch (Exception ex) {
            AppUtils.log("exception :" + ex);
        }
    }

    private void startAutoOpenService() {
        AppUtils.log("");
        // Starts the control-center app's foreground service with its auto-open action; from
        // Android O startForegroundService is needed because plain background service starts are
        // restricted there. Exceptions are not caught here, so the caller in performAction can
        // fall back to openControlCenter.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AppConstants.CONTROL_CENTER_PACKAGE, AppConstants.CONTROL_CENTER_SERVICE));
        intent.setAction("com.truiton.foregroundservice.action.startforeground.autoopen");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    private void handleChatheadTap() {
        // A single tap runs the configured one-click action. A stored value of -1, the value 1030
        // or a code with no registered action all fall back to opening the popup instead.
        int gesture = AppUtils.getGesture(EasyTouchService.this, "one_click_gesture");
        if (gesture != -1 && gesture != 1030) {
            ActionItem actionItem = ActionRegistry.getAllActions().get(gesture);
            if (actionItem != null) {
                performAction(actionItem, null, -1);
                return;
            }
        }
        showPopup();
    }

    /**
     * Performs the action of a menu item.
     */
    public void performAction(ActionItem actionItem, View view, int position) {
        // Dispatches on the item's integer action code. Most branches that leave the popup set
        // showRateOnDismiss first, because the dismiss handler reads it during the dismiss call
        // that follows; page switches and toggles keep the popup open.
        if (actionItem == null) {
            return;
        }
        String action = actionItem.getActionName();
        AppUtils.log(" action = " + action);
        switch (actionItem.getAction()) {
            case 1020:
                showRateOnDismiss = false;
                // From Android P the screenshot is requested through SystemActionLauncher; older
                // versions dismiss the popup and start TransparentActivity in a fresh task
                // excluded from recents instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    new SystemActionLauncher(EasyTouchService.this, popupDialog, "com.tortetor.assistivetouch_ACTION_TAKE_SCREENSHOT");
                } else {
                    popupDialog.dismiss();
                    Intent intent = new Intent(this,
                            TransparentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                break;
            case 2000:
                showRateOnDismiss = true;
                popupDialog.dismiss();
                // Favorite slots with no package name, such as cleared slots, only dismiss the
                // popup.
                if (actionItem.getPackageName() != null)
                    appLauncher.launch(actionItem.getPackageName());
                break;
            case 1000:
                showRateOnDismiss = true;
                popupDialog.dismiss();
                memoryCleaner.clean();
                break;
            case 1001:
                switchActionList(2, false, view);
                break;
            case 1002:
                showRateOnDismiss = false;
                popupDialog.dismiss();
                new PopupActionController(this).execute();
                break;
            case 1003:
                switchActionList(3, false, view);
                break;
            case 1004:
                showRateOnDismiss = true;
                popupDialog.dismiss();
                locationController.openLocationSettings();
                break;
            case 1005:
                // Below Android Q the item's value is flipped first and then passed to setEnabled,
                // so the new state drives the switch and the icon changes at once; from Q on, the
                // Wi-Fi settings screen is opened instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    updateWifiState(actionItem, false);
                    wifiController.setEnabled(actionItem.getValue());
                    refreshPopupMenus();
                } else {
                    showRateOnDismiss = false;
                    wifiController.openWifiSettings();
                    popupDialog.dismiss();
                }
                break;
            case 1006:
                popupDialog.dismiss();
                screenLockController.toggleLock();
                break;
            case 1007:
                AppUtils.log("XiaomiUtil.getMiuiVersion = " + MiuiUtils.getMiuiVersion());
                // On MIUI 12 or later the popup is minimized rather than left open while Bluetooth
                // is toggled, and the rating prompt is suppressed for that dismissal.
                if (MiuiUtils.getMiuiVersion() >= 12) {
                    showRateOnDismiss = false;
                    popupDialog.minimize();
                }
                updateBluetoothState(actionItem, false);
                bluetoothController.toggle();
                refreshPopupMenus();
                // From Android S the popup is also dismissed when the controller reports it cannot
                // toggle Bluetooth directly, after the icon value has already been flipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !bluetoothController.canToggleDirectly()) {
                    popupDialog.dismiss();
                }
                break;
            case 1008:
                // WriteSettingHelper chooses which of the two runnables runs: the first flips the
                // rotation item and applies its new value, the second dismisses the popup without
                // a rating prompt.
                WriteSettingHelper.requestWriteSettings(this, new Runnable() {
                    @Override
                    public void run() {
                        updateRotationState(actionItem, false);
                        rotationController.applySettingState(actionItem.getValue());
                        refreshPopupMenus();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        showRateOnDismiss = false;
                        popupDialog.dismiss();
                    }
                });
                break;
            case 1010:
                // Switches the flash to the opposite of its current state, then flips the cached
                // item value rather than re-reading it, so the icon changes without waiting for
                // the torch callback.
                flashlightController.setFlashOn(!flashlightController.isFlashOn());
                updateFlashlightState(actionItem, false);
                refreshPopupMenus();
                break;
            case 1011:
                switchActionList(1, false, view);
                break;
            case 1012:
                // The ringer item is refreshed from the real ringer mode only when toggle
                // succeeds; otherwise the popup closes.
                if (soundController.toggle()) {
                    updateSoundState(actionItem);
                    refreshPopupMenus();
                } else {
                    showRateOnDismiss = true;
                    popupDialog.dismiss();
                }
                break;
            case 1013:
                showRateOnDismiss = false;
                popupDialog.dismiss();
                AppUtils.log(" touch app key");
                Intent intent1 = new Intent(EasyTouchService.this, AllAppActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The clicked position is passed along so the app picker can fill that same slot;
                // type 1 distinguishes this picker from the app drawer opened by action 1036 with
                // type 2.
                intent1.putExtra("pos", position);
                intent1.putExtra("all_app_type", 1);
                startActivity(intent1);
                break;
            case 1014:
                // Returns to whichever page the popup view last recorded as selected.
                switchActionList(popupView.selectedPage, false, view);
                break;
            case 1015:
                // The popup stays open while the volume changes and closes only when raiseVolume
                // or lowerVolume returns false.
                if (!soundController.raiseVolume())
                    popupDialog.dismiss();
                break;
            case 1016:
                if (!soundController.lowerVolume()) {
                    popupDialog.dismiss();
                }
                break;
            case 1031:
                showPopup();
                break;
            case 1032:
                hideChathead();
                break;
            case 1033:
                showRateOnDismiss = false;
                new SystemActionLauncher(EasyTouchService.this, popupDialog, "com.tortetor.assistivetouch_ACTION_RECENT_APP");
                break;
            case 1034:
                showRateOnDismiss = false;
                new SystemActionLauncher(EasyTouchService.this, popupDialog, "com.tortetor.assistivetouch_ACTION_BACK");
                break;
            case 1035:
                showRateOnDismiss = false;
                try {
                    // Starts the standard image-capture intent; when no camera app can handle it,
                    // startActivity throws, the exception is ignored and the popup stays open.
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    cameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(cameraIntent);
                    popupDialog.dismiss();
                } catch (Exception e) {

                }
                break;
            case 1036:
                showRateOnDismiss = false;
                popupDialog.dismiss();
                AppUtils.log(" perform app drawer");
                Intent drawerIntent = new Intent(this, AllAppActivity.class);
                drawerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                drawerIntent.putExtra("all_app_type", 2);
                startActivity(drawerIntent);
                break;
            case 1037:
                showRateOnDismiss = false;
                new SystemActionLauncher(EasyTouchService.this, popupDialog, "com.tortetor.assistivetouch_ACTION_NOTIFICATION");
                break;
            case 1038:
                showRateOnDismiss = false;
                new SystemActionLauncher(EasyTouchService.this, popupDialog, "com.tortetor.assistivetouch_ACTION_POWER");
                break;
            case 1039:
                showRateOnDismiss = false;
                popupDialog.dismiss();
                Intent intent3 = new Intent(EasyTouchService.this, TransparentScreenRecordActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent3);
                break;
            case 1040:
                WriteSettingHelper.requestWriteSettings(this, new Runnable() {
                    @Override
                    public void run() {
                        // On the path where the first runnable runs, page 4 is shown and a
                        // FloatingMenuController, created only once and then reused, is attached
                        // to the popup dialog.
                        switchActionList(4, false, view);
                        if (floatingMenuController == null)
                            floatingMenuController = new FloatingMenuController(popupDialog);
                        floatingMenuController.attach(popupDialog);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        showRateOnDismiss = false;
                        popupDialog.dismiss();
                    }
                });
                break;
            case 1041:
                switchActionList(5, false, view);
                break;
            case 1042:
                showRateOnDismiss = false;

                popupDialog.dismiss();

                // Prefers the control-center app when it is installed at version 15 or later; the
                // break inside the if leaves the switch so the download dialog below is only built
                // when that check fails.
                if (AppUtils.isAppInstalled(this, AppConstants.CONTROL_CENTER_PACKAGE) && isTargetAppInstalled()) {
                    try {
                        startAutoOpenService();
                    } catch (Throwable ex) {
                        AppUtils.log("ex = " + ex);
                        openControlCenter();
                    }
                    break;
                }

                requestOverlayPermission();
                break;
            case 1043:
                showRateOnDismiss = false;
                popupDialog.dismiss();
                Intent intent4 = new Intent(this, SplashActivity2.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent4);
                break;
            default:
                break;
        }

    }

    public void switchActionList(int listType, boolean anchored, View view) {
        // Nothing happens until initPopup has found the popup view.
        if (popupView == null) {
            return;
        }
        popupView.switchPage(listType, anchored, view, brightnessLayout);
        // Pages 1, 2 and 3 copy the main, settings and favorite lists into displayList; other page
        // types such as 4 and 5 only change the view and leave displayList as it was.
        switch (listType) {
            case 1:
                displayList.clear();
                displayList.addAll(mainList);
                break;
            case 2:
                displayList.clear();
                displayList.addAll(settingsList);
                break;
            case 3:
                displayList.clear();
                displayList.addAll(favorList);
                break;
        }
    }

    /**
     * Shows the popup menu next to the chathead.
     */
    public void showPopup() {
        // Only opens when the dialog exists, is not already showing and bindPopupListeners has set
        // all three item lists, so a tap before the IO load finishes does nothing. Toggle states
        // are refreshed and the main page selected before the dialog is placed.
        AppUtils.log("");
        if (popupDialog != null && !popupDialog.isShowing()) {
            if (popupView.mainItems != null && popupView.favoriteItems != null && popupView.systemItems != null) {
                AppUtils.prepareShowPopup(this);

                refreshAllActions();

                switchActionList(1, true, null);
                brightnessLayout.setVisibility(View.GONE);
                try {
                    // The popup is positioned from the chathead's current window origin and width,
                    // so snapToEdge must already have settled chatheadParams.
                    if (popupAnchored) {
                        popupDialog.showAnchored(chatheadWidth, chatheadParams.x, chatheadParams.y);
                    } else {
                        popupDialog.showAt(chatheadParams.x, chatheadParams.y, chatheadWidth);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (chatheadView != null) {
                        // The icon fades out over 200 ms while the popup is open; the dismiss
                        // handler cancels this animator and fades it back in.
                        fadeAnimator = AnimationHelper.animateHide(chatheadView, 200, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void showRateDialog() {
        // The dialog is built once and reused. Because a service has no activity window, it must
        // be an overlay window type, TYPE_SYSTEM_ALERT before Android O and
        // TYPE_APPLICATION_OVERLAY from O on.
        if (rateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            View view = LayoutInflater.from(this).inflate(R.layout.rate_dialog_service_layout, null);
            builder.setView(view);
            rateDialog = builder.create();
            rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            Window window = rateDialog.getWindow();
            window.setType(Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                    : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom gravity with full width, a 0.5 dim and an outside-touch cancel give a
            // bottom-sheet style prompt.
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = R.style.DialogBottomAnimation;
            window.setAttributes(lp);
            rateDialog.setCanceledOnTouchOutside(true);
            rateStar1 = view.findViewById(R.id.rate_star_1);
            rateStar2 = view.findViewById(R.id.rate_star_2);
            rateStar3 = view.findViewById(R.id.rate_star_3);
            rateStar4 = view.findViewById(R.id.rate_star_4);
            rateStar5 = view.findViewById(R.id.rate_star_5);
            view.findViewById(R.id.btnClose).setOnClickListener(this);
            view.findViewById(R.id.btnRate).setOnClickListener(this);
            view.findViewById(R.id.btnFeedback).setOnClickListener(this);
            view.findViewById(R.id.btnLater).setOnClickListener(this);
            view.findViewById(R.id.btnDontShow).setOnClickListener(this);
            rateStar1.setOnClickListener(this);
            rateStar2.setOnClickListener(this);
            rateStar3.setOnClickListener(this);
            rateStar4.setOnClickListener(this);
            rateStar5.setOnClickListener(this);
        }
        // All stars are reset to off on each showing, and the time of showing is stored under
        // timeShowRate.
        if (rateDialog != null && !rateDialog.isShowing()) {
            rateStar1.setImageResource(R.drawable.ic_star_off);
            rateStar2.setImageResource(R.drawable.ic_star_off);
            rateStar3.setImageResource(R.drawable.ic_star_off);
            rateStar4.setImageResource(R.drawable.ic_star_off);
            rateStar5.setImageResource(R.drawable.ic_star_off);
            rateDialog.show();
            long currentTimeMillis = System.currentTimeMillis();
            EventPrefs.putLong(getApplicationContext(), "timeShowRate", currentTimeMillis);
        }
    }

    /**
     * Moves the chathead to the nearest screen edge.
     */
    public void snapToEdge() {
        // Chooses the quarter of the screen from the icon's right and bottom edges, then moves it
        // to the nearer of that quarter's two edges. Example on 1080x1920 with a 100 px icon at x
        // 900, y 300: right is 1000 and bottom is 400, so it is top-right; 80 px to the right edge
        // is not more than 400, so x becomes 1080.
        AppUtils.log(" \n screenWidth = " + screenWidth + "screenheight = " + screenHeight + " param.x = "
                + chatheadParams.x + " params.y = " + chatheadParams.y);
        int startX = chatheadParams.x;
        int right = chatheadWidth + startX;
        int startY = chatheadParams.y;
        int bottom = chatheadHeight + startY;
        if (right <= screenWidth / 2 && bottom <= screenHeight / 2) {
            // top-left quarter
            if (right <= bottom) {
                chatheadParams.x = 0;
            } else {
                chatheadParams.y = 0;
            }
        } else if (right > screenWidth / 2 && bottom <= screenHeight / 2) {
            // top-right quarter
            if (screenWidth - right > bottom) {
                chatheadParams.y = 0;
            } else {
                // The right and bottom edges are written as screenWidth and screenHeight rather
                // than minus the icon size; ACTION_MOVE checks for exactly these values when
                // computing the drag offset.
                chatheadParams.x = screenWidth;
            }
        } else if (right > screenWidth / 2) {
            // bottom-right quarter
            if (screenHeight - bottom <= screenWidth - right) {
                chatheadParams.y = screenHeight;
            } else {
                chatheadParams.x = screenWidth;
            }
        } else {
            // bottom-left quarter
            if (screenHeight - bottom > right) {
                chatheadParams.x = 0;
            } else {
                chatheadParams.y = screenHeight;
            }
        }
        // A move of under 150 px on both axes is applied at once; longer moves, such as the 180 px
        // in the example above, slide over 150 ms instead.
        if (Math.abs(chatheadParams.x - startX) < 150 && Math.abs(chatheadParams.y - startY) < 150) {
            try {
                windowManager.updateViewLayout(chatheadView, chatheadParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (moveAnimator == null) {
                moveAnimator = new ValueAnimator();
            } else {
                // A running slide is cancelled first so that two animators never write
                // chatheadParams at the same time. Its listeners go before the cancel, so they
                // neither put back its old target nor run again with the next slide.
                moveAnimator.removeAllUpdateListeners();
                moveAnimator.removeAllListeners();
                moveAnimator.cancel();
            }
            // The targets are captured as finals because chatheadParams is overwritten on every
            // frame, and the listeners below need the end position to restore it.
            final int targetX = chatheadParams.x;
            final int targetY = chatheadParams.y;
            PropertyValuesHolder holderX = PropertyValuesHolder.ofInt("x", startX, targetX);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofInt("y", startY, chatheadParams.y);
            moveAnimator.setValues(holderX, holderY);
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // When relaying a frame fails, the params are set straight to the target
                        // so that the stored position never stays mid-slide.
                        chatheadParams.x = (int) animation.getAnimatedValue("x");
                        chatheadParams.y = (int) animation.getAnimatedValue("y");
                        windowManager.updateViewLayout(chatheadView, chatheadParams);
                    } catch (Exception e) {
                        try {
                            chatheadParams.x = targetX;
                            chatheadParams.y = targetY;
                            windowManager.updateViewLayout(chatheadView, chatheadParams);
                        } catch (Exception ignored) {
                        }
                    }
                }
            });
            // Both cancel and end put the window exactly at the target, so it never rests at an
            // intermediate frame.
            moveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    try {
                        chatheadParams.x = targetX;
                        chatheadParams.y = targetY;
                        windowManager.updateViewLayout(chatheadView, chatheadParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        chatheadParams.x = targetX;
                        chatheadParams.y = targetY;
                        windowManager.updateViewLayout(chatheadView, chatheadParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onAnimationEnd(animation);
                }
            });
            moveAnimator.setDuration(150);
            moveAnimator.start();
        }
    }

    public ActionItem findActionById(int momMoiAction) {
        // Searches the main list first and then the settings list and returns the first item with
        // that action code, or null; favorites are not searched.
        for (ActionItem actionItem : mainList) {
            if (actionItem != null && actionItem.getAction() == momMoiAction) {
                return actionItem;
            }
        }
        for (ActionItem actionItem : settingsList) {
            if (actionItem != null && actionItem.getAction() == momMoiAction) {
                return actionItem;
            }
        }
        return null;
    }

    public int getThemeResId() {
        String theme;

        // Falls back to theme_classic when there is no application object or the stored theme
        // index is outside the list, for example -1 or an index equal to its size.
        if (app != null) {
            int themeNum = app.getThemeIndex();
            if (themeNum < app.getThemeList().size() && themeNum >= 0) {
                theme = app.getThemeList().get(themeNum);
            } else {
                theme = "theme_classic";
            }
        } else {
            theme = "theme_classic";
        }
        // Returns 0 when no drawable has that name; initChathead then uses theme_classic directly.
        return getResources().getIdentifier(theme, "drawable", getPackageName());
    }

    private boolean isListValid(ArrayList<ActionItem> list) {
        // An empty list counts as valid; any null item, action code 0, missing icon id or missing
        // action name makes the whole list invalid.
        for (int i = 0; i < list.size(); i++) {
            ActionItem item = list.get(i);
            if (item != null) {
                if (item.getAction() == 0 || item.getIconId() == null || item.getActionName() == null) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    public void scheduleChatheadHide() {
        AppUtils.log("hide()");
        // Removing the pending runnable before posting restarts the 2 second countdown instead of
        // queuing a second fade.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(hideRunnable, 2000);
    }

    public void hideChathead() {
        AppUtils.log("");
        // Removes the icon window and switches the notification to open ShowIconActivity with the
        // bring-back text; removing a view that is not attached throws, and that is caught and
        // logged.
        try {
            windowManager.removeView(chatheadView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The popup's dismiss handler and a start action in onStartCommand put the view back when
        // it is not attached.
        startForegroundNotice(ShowIconActivity.class, R.string.in_here, R.string.bring_back_to_screen);
    }

    public void initChathead() {
        // Creates the icon, its overlay params and its touch handling. The application object must
        // be set first, and the view is added to the window before the touch listener is attached.
        AppUtils.log("EasyTouchService.initChathead()");
        chatheadAlpha = (float) (app.getAlphaProgress() + 10) / 100f;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        chatheadView = new ImageView(this);
        int THEME_RESID = getThemeResId();
        if (THEME_RESID > 0) {
            chatheadView.setImageResource(THEME_RESID);
        } else {
            chatheadView.setImageResource(R.drawable.theme_classic);
        }
        chatheadView.setClickable(true);

        int LAYOUT_FLAG;

        Point size = new Point();
        // getDefaultDisplay().getSize gives the usable display size, which becomes the bounds for
        // snapping.
        windowManager.getDefaultDisplay().getSize(size);
        screenHeight = size.y;
        screenWidth = size.x;

        // Overlays use TYPE_APPLICATION_OVERLAY from Android O and TYPE_PHONE before it;
        // FLAG_NOT_FOCUSABLE lets key input keep going to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            chatheadParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            chatheadParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // A stored icon size scales the chathead as setSize does; with none it keeps chathead_size.
        iconScale = app.getIconSize() < 0 ? 100 : app.getIconSize() + 50;
        // Example: a 56 px chathead_size at iconScale 80 gives 44.8, truncated by the int cast to
        // 44; width copies height so the icon stays square.
        chatheadParams.height = (int) (getResources().getDimension(R.dimen.chathead_size) * ((float) iconScale / 100));
        chatheadParams.width = chatheadParams.height;
        chatheadWidth = chatheadParams.width;
        chatheadHeight = chatheadParams.height;
        //Specify the view position
        chatheadParams.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will
        // be added to top-left corner

        WindowManager.LayoutParams params = chatheadParams;
        int iconWidth = chatheadWidth;
        int iconHeight = chatheadHeight;
        // The icon starts at the right edge, with its left side at screenWidth minus its width,
        // and 50 px above vertical centre; for a 1920 px screen and a 150 px icon y is 960 - 75 -
        // 50 = 835.
        params.x = screenWidth - iconWidth;
        params.y = (screenHeight / 2 - iconHeight / 2) - (50);
        params.alpha = 1;
        try {
            AppUtils.log("EasyTouchService.oncreate window.addview chathead");
            // Failure to add the overlay, for example without the overlay permission, is only
            // logged; the touch listener is still attached to the detached view.
            windowManager.addView(chatheadView, chatheadParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        chatheadView.setOnTouchListener(new View.OnTouchListener() {
            private float touchStartRawX;
            private float touchStartRawY;
            private int viewStartX;
            private int viewStartY;
            int lastRawX;
            int lastRawY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The GestureDetector sees every event before the switch, so onDoubleTap, which
                // fires on the second ACTION_DOWN, has already set isDoubleTap when that down is
                // handled below.
                gestureDetector.onTouchEvent(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppUtils.log("EasyTouchService action down isDoubleTap = " + isDoubleTap + " isLongpress = " + isLongPress);
                        // On the second down of a double tap, no new drag starts; the ACTION_UP
                        // that follows clears the flag.
                        if (isDoubleTap) {
                            return true;
                        }
                        isLongPress = false;
                        //remember the initial position.
                        chatheadParams.alpha = 1;
                        // A touch restores full opacity and cancels both the pending idle fade and
                        // any fade already running.
                        hideHandler.removeCallbacks(hideRunnable);

                        if (alphaAnimator != null)
                            alphaAnimator.cancel();
                        viewStartX = chatheadParams.x;
                        viewStartY = chatheadParams.y;

                        //get the touch location
                        touchStartRawX = motionEvent.getRawX();
                        touchStartRawY = motionEvent.getRawY();
                        AppUtils.log("actiondown POS: x = " + viewStartX + " y = " + viewStartY + " tx = " + touchStartRawX + " ty = " + touchStartRawY);
                        // Returning true on ACTION_DOWN makes the view receive the rest of the
                        // gesture's events.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        lastRawX = (int) motionEvent.getRawX();
                        lastRawY = (int) motionEvent.getRawY();
                        // left and top are the touch point's offset from the window origin when
                        // the finger went down; the icon size is added when that origin was the
                        // snapped value screenWidth or screenHeight, the positions snapToEdge
                        // writes for the right and bottom edges.
                        int left = (int) (touchStartRawX - viewStartX);
                        int top = (int) touchStartRawY - viewStartY;
                        if (screenWidth == viewStartX)
                            left += chatheadWidth;
                        if (screenHeight == viewStartY)
                            top += chatheadHeight;

                        // The window follows the finger by keeping that offset, so the icon does
                        // not jump to the touch point.
                        chatheadParams.x = lastRawX - left;
                        chatheadParams.y = lastRawY - top;

                        try {
                            windowManager.updateViewLayout(chatheadView, chatheadParams);
                        } catch (Exception e) {
                        }
                        return true;
                    case MotionEvent.ACTION_UP:

                        lastRawX = (int) motionEvent.getRawX();
                        lastRawY = (int) motionEvent.getRawY();

                        AppUtils.log("EasyTouchService action up isDoubleTap = " + isDoubleTap + " isLongpress = " + isLongPress);
                        AppUtils.log(" action up params.x = " + chatheadParams.x + " params.y = " + chatheadParams.y + " iconWidth = " + chatheadWidth);
                        // The icon snaps on every release, including taps, long presses and double
                        // taps, before the flags are checked.
                        snapToEdge();
                        if (isLongPress) {
                            isLongPress = false;
                            return true;
                        }
                        if (isDoubleTap) {
                            isDoubleTap = false;
                            return true;
                        }
                        // The double-tap setting is read on every release; 1030 disables double
                        // tap so a tap is handled at once, while any other value delays it to
                        // leave room for a second tap.
                        int doutleTapGes = AppUtils.getGesture(EasyTouchService.this, "double_click_gesture");
                        if (doutleTapGes == 1030) {
                            doubleTapEnabled = false;
                        } else {
                            doubleTapEnabled = true;
                        }

                        double vector = AppUtils.distance(touchStartRawX, touchStartRawY, lastRawX, lastRawY);
                        // A release within 25 px of the touch start counts as a tap, for example a
                        // 10 px wobble; a 40 px drag only restarts the idle countdown.
                        if (vector < 25.0) {
                            AppUtils.log("postDelay show popup");
                            if (doubleTapEnabled) {
                                doubleTapHandler.postDelayed(singleTapRunnable,
                                        ViewConfiguration.getDoubleTapTimeout());
                            } else {
                                handleChatheadTap();
                            }
                        } else {
                            scheduleChatheadHide();
                        }
                        // Returning false after ACTION_UP leaves the event unconsumed.
                        return false;
                }
                return false;
            }
        });

    }

    public void registerTorchCallback() {
        // Torch callbacks exist from Android M; the callback copies each torch change into the
        // application object's isFlashOn. The null handler delivers callbacks on the calling
        // thread's looper, here the main thread from onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            torchCallback = new CameraManager.TorchCallback() {
                @Override
                public void onTorchModeChanged(String cameraId, boolean enabled) {
                    super.onTorchModeChanged(cameraId, enabled);
                    EasyTouchApplication appInformation = ((EasyTouchApplication) getApplicationContext());
                    appInformation.isFlashOn = enabled;
                }
            };

            CameraManager manager;
            manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            manager.registerTorchCallback(torchCallback, null);
        }
    }

    public void initPopup() {
        // Requires the application object, which supplies the background color. The dialog is made
        // a transparent, untitled, full-screen overlay window, while its root view is sized to the
        // square chathead_panel_size.
        displayColor = app.getDisplayColor();
        popupDialog = new PopupMenuDialog(this);
        popupDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        popupDialog.setContentView(R.layout.main_popup);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            popupDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            popupDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        popupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        int popupSize = getResources().getDimensionPixelOffset(R.dimen.chathead_panel_size);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) popupDialog.findViewById(R.id.root_view).getLayoutParams();
        params.width = popupSize;
        params.height = popupSize;

        popupDialog.findViewById(R.id.root_view).setLayoutParams(params);

        Window window = popupDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(lp);
        popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        popupDialog.setCanceledOnTouchOutside(true);

        // Runs after every popup dismissal: restores the icon's opacity, restarts the idle
        // countdown, and re-adds the icon when hideChathead removed it or fades it back in when it
        // is still attached.
        popupDialog.setDismissHandler(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.log("popup Touch.onDismiss");
                chatheadParams.alpha = 1;
                scheduleChatheadHide();
                try {
                    if (!chatheadView.isAttachedToWindow()) {
                        windowManager.addView(chatheadView, chatheadParams);
                    } else {
                        if (fadeAnimator != null)
                            fadeAnimator.cancel();
                        AnimationHelper.animateShow(chatheadView, 150);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                AppUtils.log("EasyTouchService dismiss isShowRate = " + AppUtils.isShowRate(EasyTouchService.this));
                int countShowRate = EventPrefs.getInt("countShowRate", 0, getApplicationContext());
                AppUtils.log("dialog dismiss ountShowRate =" + countShowRate + " Utils.TIME_SHOW_RATE " + AppUtils.TIME_SHOW_RATE);
                // Counts only dismissals with showRateOnDismiss set. The count read before
                // incrementing decides: with a period of N the prompt appears at counts 0, N, 2N
                // and so on, posted 200 ms later so this handler finishes first.
                if (AppUtils.isShowRate(EasyTouchService.this)) {
                    if (showRateOnDismiss) {
                        EventPrefs.putInt("countShowRate", countShowRate + 1, getApplicationContext());

                        if (countShowRate % AppUtils.TIME_SHOW_RATE == 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        showRateDialog();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }, 200);
                        }
                    }
                }
                // Resets the flag so the next dismissal counts unless an action clears it again.
                showRateOnDismiss = true;
            }
        }, popupAnchored);
        // Brightness panel and content view are looked up only after setContentView, since both
        // come from the main_popup layout.
        brightnessLayout = popupDialog.findViewById(R.id.brightness_layout);
        popupView = popupDialog.findViewById(R.id.contentView);
        AppUtils.log("initPopup set displayColor = " + displayColor);
        // The main_popup root background must be a GradientDrawable for this cast and for setDisplayColor.
        GradientDrawable bg = (GradientDrawable) popupDialog.findViewById(R.id.root_view).getBackground();
        bg.setColor(displayColor);
        // Lists load on the IO thread; the listeners and lists are bound on the main thread only
        // after that load completes, which enables showPopup.
        Single.fromCallable(() -> {
            loadActionLists();
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> bindPopupListeners());
    }

    @Override
    public IBinder onBind(final Intent intent) {
        AppUtils.log("onBind intent = " + intent);
        // useLocalBinder is FALSE by default, so clients normally receive the IRemoteService stub.
        if (useLocalBinder) {
            return new LocalBinder();
        } else {
            return serviceCallback;
        }
    }

    @Override
    public void onClick(View v) {
        AppUtils.log("onclick");
        // Stars one to three set the rating and show the feedback button; four and five show the
        // rate button instead. The rating field keeps its value until another star is chosen.
        switch (v.getId()) {
            case R.id.rate_star_1:
                AppUtils.log("onclick star 1");
                rateStar1.setImageResource(R.drawable.ic_star_on);
                rateStar2.setImageResource(R.drawable.ic_star_off);
                rateStar3.setImageResource(R.drawable.ic_star_off);
                rateStar4.setImageResource(R.drawable.ic_star_off);
                rateStar5.setImageResource(R.drawable.ic_star_off);
                v.getRootView().findViewById(R.id.btnFeedback).setVisibility(View.VISIBLE);
                v.getRootView().findViewById(R.id.btnRate).setVisibility(View.GONE);
                rating = 1;
                break;
            case R.id.rate_star_2:
                rateStar1.setImageResource(R.drawable.ic_star_on);
                rateStar2.setImageResource(R.drawable.ic_star_on);
                rateStar3.setImageResource(R.drawable.ic_star_off);
                rateStar4.setImageResource(R.drawable.ic_star_off);
                rateStar5.setImageResource(R.drawable.ic_star_off);
                v.getRootView().findViewById(R.id.btnFeedback).setVisibility(View.VISIBLE);
                v.getRootView().findViewById(R.id.btnRate).setVisibility(View.GONE);
                rating = 2;
                break;
            case R.id.rate_star_3:
                rateStar1.setImageResource(R.drawable.ic_star_on);
                rateStar2.setImageResource(R.drawable.ic_star_on);
                rateStar3.setImageResource(R.drawable.ic_star_on);
                rateStar4.setImageResource(R.drawable.ic_star_off);
                rateStar5.setImageResource(R.drawable.ic_star_off);
                v.getRootView().findViewById(R.id.btnFeedback).setVisibility(View.VISIBLE);
                v.getRootView().findViewById(R.id.btnRate).setVisibility(View.GONE);
                rating = 3;
                break;
            case R.id.rate_star_4:
                rateStar1.setImageResource(R.drawable.ic_star_on);
                rateStar2.setImageResource(R.drawable.ic_star_on);
                rateStar3.setImageResource(R.drawable.ic_star_on);
                rateStar4.setImageResource(R.drawable.ic_star_on);
                rateStar5.setImageResource(R.drawable.ic_star_off);
                v.getRootView().findViewById(R.id.btnFeedback).setVisibility(View.GONE);
                v.getRootView().findViewById(R.id.btnRate).setVisibility(View.VISIBLE);
                rating = 4;
                break;
            case R.id.rate_star_5:
                rateStar1.setImageResource(R.drawable.ic_star_on);
                rateStar2.setImageResource(R.drawable.ic_star_on);
                rateStar3.setImageResource(R.drawable.ic_star_on);
                rateStar4.setImageResource(R.drawable.ic_star_on);
                rateStar5.setImageResource(R.drawable.ic_star_on);
                v.getRootView().findViewById(R.id.btnFeedback).setVisibility(View.GONE);
                v.getRootView().findViewById(R.id.btnRate).setVisibility(View.VISIBLE);
                rating = 5;
                break;
            case R.id.btnClose:
            case R.id.btnLater:
                rateDialog.dismiss();
                break;
            case R.id.btnDontShow:
                rateDialog.dismiss();
                AppUtils.setRateDone(this);
                break;
            case R.id.btnRate:
                // Rating opens the store page and marks rating done; with no star chosen the stars
                // pulse twice over 600 ms instead, as a prompt to choose one first.
                if (rating > 0) {
                    rateDialog.dismiss();
                    openStorePage();
                    AppUtils.setRateDone(this);
                } else {
                    ScaleAnimation scaleAnim = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim.setDuration(600);
                    scaleAnim.setRepeatCount(1);
                    rateDialog.findViewById(R.id.stars_layout).startAnimation(scaleAnim);
                }
                break;
            case R.id.btnFeedback:
                // Feedback also pulses the stars when nothing is chosen; ratings of 1 to 3 close
                // the dialog, mark rating done and show a thank-you toast, while 4 or 5 do nothing
                // here because the feedback button is hidden then.
                if (rating == 0) {
                    ScaleAnimation scaleAnim1 = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim1.setDuration(600);
                    scaleAnim1.setRepeatCount(1);
                    rateDialog.findViewById(R.id.stars_layout).startAnimation(scaleAnim1);
                } else if (rating <= 3) {
                    rateDialog.dismiss();
                    AppUtils.setRateDone(this);
                    Toast.makeText(this, R.string.feedback_content, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_set_permission:
                // Opens the MIUI and general permission settings, then dismisses the permission
                // dialog only if one has been set.
                MiuiUtils.openMiuiPermissionSettings(this);
                AppUtils.openPermissionSettings(this);
                if (permissionDialog == null)
                    break;
                permissionDialog.dismiss();
                break;
            case R.id.btn_already_set:
                if (permissionDialog == null)
                    break;
                permissionDialog.dismiss();
                break;
            default:
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {


        // Keeps the icon at the same relative position across rotation. Example: 1080x1920
        // portrait at x 1080, y 800 becomes 1920x1080 landscape at x 1080 * 1920 / 1080 = 1920 and
        // y 800 * 1080 / 1920 = 450; multiplying before dividing keeps integer precision.
        int oldHeight = screenHeight;
        int oldWidth = screenWidth;

        screenHeight = windowManager.getDefaultDisplay()
                .getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        Log.d("TEST", "OLD: " + oldHeight + " " + oldWidth + " " + chatheadParams.x + " " + chatheadParams.y);

        chatheadParams.x = chatheadParams.x * screenWidth / oldWidth;
        chatheadParams.y = chatheadParams.y * screenHeight / oldHeight;

        Log.d("TEST", "NEW: " + screenHeight + " " + screenWidth + " " + chatheadParams.x + " " + chatheadParams.y);

        try {
            // The scaled position is snapped to an edge and an open popup is re-laid out and
            // re-placed there; if that throws, the popup is shown again when it is no longer
            // visible.
            snapToEdge();
            if (popupDialog != null && popupDialog.isShowing()) {
                popupDialog.resetLayout();
                popupDialog.showAt(chatheadParams.x, chatheadParams.y, chatheadWidth);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!popupDialog.isShowing()) {
                popupDialog.showAt(chatheadParams.x, chatheadParams.y, chatheadWidth);
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        // The notification is posted at once so the service becomes foreground without waiting for
        // decoding, as Android requires soon after a foreground start; it is posted again after
        // the icon bitmap loads so the large icon appears.
        Single.fromCallable(() -> {
            notificationIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_96);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
            startForegroundNotice(SplashActivity2.class, R.string.is_running, R.string.touch_to_open);
        });
        startForegroundNotice(SplashActivity2.class, R.string.is_running, R.string.touch_to_open);
        registerTorchCallback();

        // Double tap runs the double_click_gesture action only while double tap is enabled and
        // removes the pending single tap; long press runs long_click_gesture unless a double tap
        // is in progress. Values of 0 or less are ignored, and an unregistered code yields null,
        // which performAction ignores.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapEnabled) {
                    isDoubleTap = true;
                    doubleTapHandler.removeCallbacks(singleTapRunnable);
                    AppUtils.log("EasyTouchService.gesture.doubletap");
                    int doutleTapGes = AppUtils.getGesture(EasyTouchService.this, "double_click_gesture");
                    if (doutleTapGes > 0) {
                        ActionItem actionItem = ActionRegistry.getAllActions().get(doutleTapGes);
                        performAction(actionItem, null, -1);
                    }
                }
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                AppUtils.log("EasyTouchService.gesture.onlongpress");
                if (!isDoubleTap) {
                    isLongPress = true;
                    int doutleTapGes = AppUtils.getGesture(getApplicationContext(), "long_click_gesture");
                    if (doutleTapGes > 0) {
                        ActionItem actionItem = ActionRegistry.getAllActions().get(doutleTapGes);
                        performAction(actionItem, null, -1);
                    }
                }
                super.onLongPress(e);
            }
        });

        AppUtils.log("init controller");
        // Controllers must exist before any popup action or state refresh, so they are created
        // before the chathead and popup.
        soundController = new SoundController(this);
        wifiController = new WifiController(this);
        bluetoothController = new BluetoothController(this);
        locationController = new LocationController(this);
        screenLockController = new ScreenLockController(this);
        rotationController = new RotationController(this);
        flashlightController = new FlashlightController(getApplicationContext());

        appLauncher = new AppLauncher(this);
        memoryCleaner = new MemoryCleaner(getApplicationContext());
        Animation scaleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_action);

        // The application object is assigned before initChathead and initPopup, which both read
        // settings from it.
        app = (EasyTouchApplication) getApplication();
        initChathead();
        initPopup();
        // Starts the first 2 second idle countdown so the new icon fades once left alone.
        scheduleChatheadHide();

    }

    @Override
    public void onDestroy() {
        AppUtils.log("EasyTouchService.onDestroy");
        // Saves the favorites before teardown, removes the overlay, releases the flashlight and
        // unregisters the torch callback so the camera service no longer calls into this destroyed
        // service.
        if (app != null) {
            app.saveList("list_favor", favorList);
        }
        try {
            if (chatheadView != null)
                windowManager.removeView(chatheadView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        flashlightController.release();
        if (torchCallback != null) {
            ((CameraManager) getSystemService(Context.CAMERA_SERVICE)).unregisterTorchCallback(torchCallback);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.log(" : " + intent);
        // The stop action leaves the foreground state, removes the notification and stops the
        // service, returning START_NOT_STICKY so the system does not restart it.
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals("com.truiton.foregroundservice.action.stopforeground")) {
            AppUtils.log("EasyTouchService Stop service");
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else {
            // Any other start re-posts the notification, creates the popup and icon if they are
            // missing, and keeps the service sticky; on a sticky restart the intent is null, which
            // the checks here allow for.
            startForegroundNotice(SplashActivity2.class, R.string.is_running, R.string.touch_to_open);

            app = (EasyTouchApplication) getApplicationContext();

            if (popupDialog == null)
                initPopup();

            if (chatheadView == null) {
                initChathead();
            }
            try {
                // The start action re-adds an icon that hideChathead removed; an icon already
                // attached is left alone.
                if (intent != null && intent.getAction() != null
                        && intent.getAction().equals("com.truiton.foregroundservice.action.startforeground")
                        && !chatheadView.isAttachedToWindow()) {
                    windowManager.addView(chatheadView, chatheadParams);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        AppUtils.log("EasyTouchService.onTaskRemoved");
        // Schedules a one-shot restart of this service 1 second after the task is removed, using
        // ELAPSED_REALTIME so the alarm does not wake a sleeping device; from Android M the
        // pending intent is immutable.
        Intent restartServiceIntent = new Intent(getApplicationContext(), EasyTouchService.class);
        restartServiceIntent.setPackage(getPackageName());

        PendingIntent restartServicePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);

        }
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmService.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000,
                restartServicePendingIntent);
    }


    @Override
    public boolean onUnbind(Intent intent) {
        AppUtils.log("EasyTouchService.onUnbind");
        return super.onUnbind(intent);
    }

    public void openStorePage() {
        // Opens the app's store page through an ACTION_VIEW intent built from the package name; if
        // no app can handle it, the exception is ignored.
        Uri marketUri = Uri.parse("http://play.google.com/store/apps/details?id="
                + getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(marketIntent);
        } catch (Exception ex) {
        }
    }

    public void syncMatchingActions(ActionItem actionItem) {
        // Copies the item's value to every item in the settings and main lists that equals reports
        // as equal to it, including the item itself, so a toggle shown on both pages keeps one
        // state; favorites are not updated.
        for (ActionItem anAction : settingsList) {
            if (anAction != null
                    && anAction.equals(actionItem)) {
                anAction.setValue(actionItem.getValue());
            }
        }
        for (ActionItem anAction : mainList) {
            if (anAction != null
                    && anAction.equals(actionItem)) {
                anAction.setValue(actionItem.getValue());
            }
        }
    }

    /**
     * Update current State and Draw Icon
     */
    public void refreshAllActions() {
        // Reads the real state of each toggle found by action code and copies it across lists
        // before redrawing; codes not found in any list return null and are skipped by the update
        // methods.
        updateSoundState(findActionById(1012));
        updateWifiState(findActionById(1005), true);
        updateBluetoothState(findActionById(1007), true);
        updateRotationState(findActionById(1008), true);
        updateLocationState(findActionById(1004), true);
        updateFlashlightState(findActionById(1010), true);
        updateLockState(findActionById(1006), true);
        refreshPopupMenus();
    }

    public void refreshPopupMenus() {
        // Redraws the popup's menus; nothing happens before initPopup has found the popup view.
        if (popupView != null) {
            popupView.refreshMenus();
        }
    }

    protected void updateLockState(ActionItem actionItem, boolean active) {
        if (actionItem == null) {
            return;
        }
        // With active true the real state is read; otherwise the stored value is flipped as (value
        // + 1) % 2, so 1 becomes 0, 0 becomes 1 and any other value such as 2 becomes 1.
        if (active) {
            actionItem.setValue(screenLockController.isLockEnabled() ? 1 : 0);
        } else {
            int val = (actionItem.getValue() + 1) % 2;
            actionItem.setValue(val);

        }
        syncMatchingActions(actionItem);

    }

    protected void updateBluetoothState(ActionItem actionItem, boolean active) {
        if (actionItem == null) {
            return;
        }
        if (active) {
            // The controller's state value is stored as is; the flip branch assumes the toggle
            // request has just been made and shows the new state without waiting for the adapter.
            actionItem.setValue(bluetoothController.getBluetoothState());
        } else {
            int val = (actionItem.getValue() + 1) % 2;
            actionItem.setValue(val);

        }
        syncMatchingActions(actionItem);
    }

    protected void updateFlashlightState(ActionItem actionItem, boolean active) {
        if (actionItem == null) {
            return;
        }
        if (active) {
            Log.d("TEST", "start flash " + flashlightController.isFlashOn());
            // The flashlight value comes from the controller's own flag, shown as 1 when on and 0
            // when off.
            boolean isEnabled = flashlightController.isFlashOn();
            actionItem.setValue(isEnabled ? 1 : 0);
        } else {
            int val = (actionItem.getValue() + 1) % 2;
            actionItem.setValue(val);

        }
        syncMatchingActions(actionItem);
    }

    protected void updateLocationState(ActionItem actionItem, boolean active) {
        if (actionItem == null) {
            return;
        }
        AppUtils.log("locationController.isLocation() = " + locationController.getLocationState());
        if (active) {
            // The location state is read from the controller when active; otherwise the cached
            // value is flipped because the location action only opens settings.
            actionItem.setValue(locationController.getLocationState());
        } else {
            int val = (actionItem.getValue() + 1) % 2;
            actionItem.setValue(val);

        }
        syncMatchingActions(actionItem);
    }

    protected void updateRotationState(ActionItem actionItem, boolean state) {
        if (actionItem == null) {
            return;
        }
        // Here the flag is named state but plays the same role as active in the other update
        // methods.
        if (state) {
            actionItem.setValue(rotationController.getSettingState());
        } else {
            int val = (actionItem.getValue() + 1) % 2;
            actionItem.setValue(val);
        }
        syncMatchingActions(actionItem);
    }

    /**
     * This reads the ringer mode directly and copies it to equal items in the other list.
     */
    public void updateSoundState(ActionItem actionItem) {
        if (actionItem == null) {
            return;
        }
        // The ringer mode is stored as the item's value without flipping, so silent, vibrate and
        // normal can each be shown.
        int val = soundController.getRingerMode();
        actionItem.setValue(val);
        syncMatchingActions(actionItem);
    }

    protected void updateWifiState(ActionItem actionItem, boolean active) {
        if (actionItem == null) {
            return;
        }
        if (active) {
            // The Wi-Fi state is read from the controller when active; performAction passes false
            // right before calling setEnabled with the flipped value.
            actionItem.setValue(wifiController.isEnabled());
        } else {
            int val = (actionItem.getValue() + 1) % 2;
            actionItem.setValue(val);

        }
        syncMatchingActions(actionItem);
    }

    /**
     * Empty Binder with no methods of its own, returned by onBind only when useLocalBinder is
     * true.
     */
    public class LocalBinder extends Binder {

    }
}
