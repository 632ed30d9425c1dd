/*
 * Shows one page of panel action slots and lets the user replace the action in any slot. On view
 * creation the app's lists are loaded on an I/O thread and the page's list is picked (main for
 * page 0, setting for page 1). Back on the main thread, a menu layout is inflated into the page
 * and each icon view is bound to the item at the same index. Tapping a slot opens an action
 * picker; the chosen action replaces that slot in the list, the list is saved in the background,
 * and the page is redrawn.
 */
package app.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.tortetor.assistivetouch.EasyTouchApplication;
import com.tortetor.assistivetouch.PanelSettingActivity;
import com.tortetor.assistivetouch.R;
import com.tortetor.view.ContentPopupView;

import app.action.ActionItem;
import app.dialog.ActionSelectDialog;

import app.data.ActionRegistry;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public class PanelPageFragment extends Fragment {
    RelativeLayout pageLayout;
    /**
     * Set on the I/O thread in onCreateView and read on the main thread. It stays null for any
     * page number other than 0 or 1, which leaves the page empty.
     */
    private ArrayList<ActionItem> items;
    private EasyTouchApplication app;
    /**
     * Page index from the "page" argument; 0 selects the main list and 1 the setting list.
     */
    private int pageType;

    private void bindItems(View v, ArrayList<ActionItem> _items) {
        if(v==null) {
            return;
        }
        final ArrayList<View> views = ContentPopupView.findIconViews(v);
        // Items and icon views are paired by index. Items past the last icon view are not shown,
        // and a null view ends the loop.
        for (int i=0; i<_items.size(); i++) {
            final ActionItem item = _items.get(i);

            if(i<views.size()) {
                final View iconView = views.get(i);
                if(iconView==null) {
                    break;
                }

                ContentPopupView.bindActionItem(item, views.get(i), _items, i, false);

                // Copied into a final local so the click lambda replaces the slot this view was
                // bound to.
                final int position = i;
                iconView.setOnClickListener(v1 -> {
                    ActionSelectDialog dialog = new ActionSelectDialog(getActivity(), ActionSelectDialog.ActionType.POPUP_ACTION);
                    dialog.setListener(actionValue -> {

                        if(items==null) {
                            return;
                        }
                        // Removing and then adding at the same index keeps the list length and the
                        // order of the other slots. For example, choosing a new action for the
                        // third icon replaces element 2 only, with whatever the popup-action map
                        // returns for the chosen value.
                        items.remove(position);
                        items.add(position, ActionRegistry.getPopupActions().get(actionValue));


                        // The storage key follows the page type. For any other page the change
                        // stays in memory only and the page is not redrawn.
                        switch (pageType) {
                            case 0:
                                saveItems("list_main", items);
                                break;
                            case 1:
                                saveItems("list_setting", items);
                                break;
                            default:
                                return;

                        }

                        // Runs right after the save is scheduled, not after it finishes. The
                        // in-memory list already holds the new item, so the redraw shows it.
                        refresh();
                    });
                });
            }
        }
    }
    /**
     * Inflates the menu into the page layout again and rebinds the current items, so the new click
     * listeners work on the updated list.
     */
    public void refresh() {
        View v = ContentPopupView.inflateMenu(pageLayout,
                (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        if(items!=null) {
            bindItems(v, items);
        }
    }

    /**
     * Writes the list on an I/O thread. Then, on the main thread, it asks the hosting
     * PanelSettingActivity's remote service, when that is set, to update the list under the same
     * key. Any exception from that call is swallowed.
     */
    public void saveItems(String type, ArrayList<ActionItem> items) {
        Single
                .fromCallable(() -> {
                    if(app!=null) {
                        app.saveList(type, items);

                    }
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    try {
                        if(getActivity()!=null && getActivity() instanceof PanelSettingActivity){
                            PanelSettingActivity ac = (PanelSettingActivity) getActivity();
                            if(ac.remoteService!=null) {
                                ac.remoteService.updateList(type);
                            }
                        }

                    }catch (Exception e) {}
                });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.panel_fragment_layout, container, false);
        pageLayout = rootView.findViewById(R.id.contentView);
        // Arguments must be set, as PanelPagerAdapter does; without a bundle this call throws.
        pageType = getArguments().getInt("page", 0);


        // The application object must be an EasyTouchApplication, or this cast fails.
        app = (EasyTouchApplication) getActivity().getApplicationContext();

        Single
                .fromCallable(() -> {
                    if(app!=null)
                    {
                        // Lists are loaded before the page's list is read, so each page creation
                        // sees the latest loaded state.
                        app.loadLists();
                        switch (pageType) {
                            case 0:
                                items = app.getMainList();
                                break;
                            case 1:
                                items = app.getSettingList();
                                break;
                        }
                    }

                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if(items!=null) {
                        View v = ContentPopupView.inflateMenu(pageLayout, inflater);

                        bindItems(v, items);
                    }
                });

        return rootView;
    }

}
