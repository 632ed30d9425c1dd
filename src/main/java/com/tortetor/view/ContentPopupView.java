/*
 * Shows a popup of action shortcuts split into three pages, favorites, main and system, held in
 * the child groups with ids fav, main and system. fillGroup builds each page: it inflates a grid
 * layout picked by the configured column count and binds one ActionItem to each icon slot. Clicks
 * are passed on by slot position to the public listeners. switchPage animates between pages and
 * keeps currentPage in step, cancelling any running animators first. Callers must set the item
 * lists and backClickListener before initGroups, which must run before refreshFavorites,
 * refreshMenus or switchPage.
 */
package com.tortetor.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortetor.assistivetouch.R;
import com.tortetor.util.AppUtils;

import app.core.anim.AnimationHelper;
import app.data.ActionRegistry;
import app.action.ActionItem;

import java.util.ArrayList;

public class ContentPopupView extends RelativeLayout {
	private ViewGroup favGroup;
	/**
	 * Set by the caller before initGroups or refreshFavorites and bound slot by slot. The list is
	 * held by reference, and IconLoadTask may replace entries in it.
	 */
	public ArrayList<ActionItem> favoriteItems;
	private ViewGroup mainGroup;
	public ArrayList<ActionItem> mainItems;
	public AdapterView.OnItemClickListener itemClickListener;
	public AdapterView.OnItemLongClickListener itemLongClickListener;
	public View.OnClickListener backClickListener;
	private LayoutInflater inflater;
	private ViewGroup systemGroup;
	public ArrayList<ActionItem> systemItems;
	/**
	 * Set only when the favorites page opens: 1 if main was visible, 2 if system was.
	 */
	public int selectedPage = 1;
	/**
	 * Animators of the last transition, cancelled at the start of the next switchPage so that two
	 * transitions never run at once.
	 */
	private ObjectAnimator[] animators;
	/**
	 * 1 is main, 2 is system and 3 is favorites. Panel moves (4 and 5) leave it unchanged.
	 */
	int currentPage = 1;

	public ContentPopupView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init();
	}

	/**
	 * Clears the group and inflates the grid for 2 to 8 columns, returning its R.id.menu child.
	 * Any other column count returns null and leaves the group empty.
	 */
	public static ViewGroup inflateMenu(ViewGroup viewGroup, LayoutInflater layoutInflater) {
		viewGroup.removeAllViews();
		int layoutRes = 0;
		switch (AppUtils.getPopupColumns(viewGroup.getContext())) {
			case 2:
				layoutRes = R.layout.popup_menu_2;
				break;
			case 3:
				layoutRes = R.layout.popup_menu_3;
				break;
			case 4:
				layoutRes = R.layout.popup_menu_4;
				break;
			case 5:
				layoutRes = R.layout.popup_menu_5;
				break;
			case 6:
				layoutRes = R.layout.popup_menu_6;
				break;
			case 7:
				layoutRes = R.layout.popup_menu_7;
				break;
			case 8:
				layoutRes = R.layout.popup_menu_8;
				break;
		}
		if (layoutRes > 0) {
			layoutInflater.inflate(layoutRes, viewGroup);
			return viewGroup.findViewById(R.id.menu);
		}
		return null;
	}

	/**
	 * The registry entry for the action code takes precedence over the item's own icon. A null
	 * name falls back to ic_close_white, and a numeric string is used directly as a resource id.
	 * Otherwise the name is looked up among drawables, where getIdentifier gives 0 if none exists
	 * and the caller then keeps the current image.
	 */
	public static int getActionIconRes(ActionItem actionItem, Context context) {
		String str = null;
		ActionItem action = ActionRegistry.getAllActions().get(actionItem.getAction());
		if (action != null) {
			str = action.getIconId();
		} else {
			str = actionItem.getIconId();
		}
		if (str == null) {
			str = "ic_close_white";
		}
		if (AppUtils.isNumeric(str)) {
			return Integer.parseInt(str);
		}
		return context.getResources().getIdentifier(str, "drawable", context.getPackageName());
	}

	/**
	 * Returns the slot views in display order, one per column, so 4 columns give 4 views. Any
	 * other column count gives an empty list, so bindItems binds nothing.
	 */
	public static ArrayList<View> findIconViews(View view) {
		ArrayList<View> arr_list = new ArrayList<>();
		int columns = AppUtils.getPopupColumns(view.getContext());
		switch (columns) {
			case 2:
				arr_list.add(view.findViewById(R.id.menu2_icon1));
				arr_list.add(view.findViewById(R.id.menu2_icon2));
				break;
			case 3:
				arr_list.add(view.findViewById(R.id.menu3_icon1));
				arr_list.add(view.findViewById(R.id.menu3_icon2));
				arr_list.add(view.findViewById(R.id.menu3_icon3));
				break;
			case 4:
				arr_list.add(view.findViewById(R.id.menu4_icon1));
				arr_list.add(view.findViewById(R.id.menu4_icon2));
				arr_list.add(view.findViewById(R.id.menu4_icon3));
				arr_list.add(view.findViewById(R.id.menu4_icon4));
				break;
			case 5:
				arr_list.add(view.findViewById(R.id.menu5_icon1));
				arr_list.add(view.findViewById(R.id.menu5_icon2));
				arr_list.add(view.findViewById(R.id.menu5_icon3));
				arr_list.add(view.findViewById(R.id.menu5_icon4));
				arr_list.add(view.findViewById(R.id.menu5_icon5));
				break;
			case 6:
				arr_list.add(view.findViewById(R.id.menu6_icon1));
				arr_list.add(view.findViewById(R.id.menu6_icon2));
				arr_list.add(view.findViewById(R.id.menu6_icon3));
				arr_list.add(view.findViewById(R.id.menu6_icon4));
				arr_list.add(view.findViewById(R.id.menu6_icon5));
				arr_list.add(view.findViewById(R.id.menu6_icon6));
				break;
			case 7:
				arr_list.add(view.findViewById(R.id.menu7_icon1));
				arr_list.add(view.findViewById(R.id.menu7_icon2));
				arr_list.add(view.findViewById(R.id.menu7_icon3));
				arr_list.add(view.findViewById(R.id.menu7_icon4));
				arr_list.add(view.findViewById(R.id.menu7_icon5));
				arr_list.add(view.findViewById(R.id.menu7_icon6));
				arr_list.add(view.findViewById(R.id.menu7_icon7));
				break;
			case 8:
				arr_list.add(view.findViewById(R.id.menu8_icon1));
				arr_list.add(view.findViewById(R.id.menu8_icon2));
				arr_list.add(view.findViewById(R.id.menu8_icon3));
				arr_list.add(view.findViewById(R.id.menu8_icon4));
				arr_list.add(view.findViewById(R.id.menu8_icon5));
				arr_list.add(view.findViewById(R.id.menu8_icon6));
				arr_list.add(view.findViewById(R.id.menu8_icon7));
				arr_list.add(view.findViewById(R.id.menu8_icon8));
				break;
		}
		return arr_list;
	}

	/**
	 * A slot counts as empty when the item is null, has action 0 or 1030, or lacks a name or icon.
	 * With em true an empty slot is hidden, and with em false it shows the add placeholder.
	 */
	public static void bindActionItem(ActionItem actionItem, View itemView, ArrayList list, int i, boolean em) {
		ImageView icon = itemView.findViewById(R.id.image);
		TextView txt_actionName = itemView.findViewById(R.id.text);
		if (actionItem == null || actionItem.getAction() == 0) {
			if (em) {
				itemView.setVisibility(View.GONE);
				icon.setVisibility(View.GONE);
				txt_actionName.setVisibility(View.GONE);
			} else {
				txt_actionName.setText("");
				icon.setImageResource(R.drawable.action_add);
				itemView.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
				txt_actionName.setVisibility(View.VISIBLE);
			}
		} else if (actionItem.getActionName() == null || actionItem.getAction() == 1030 || actionItem.getIconId() == null) {
			if (em) {
				itemView.setVisibility(View.GONE);
				icon.setVisibility(View.GONE);
				txt_actionName.setVisibility(View.GONE);
			} else {
				txt_actionName.setText("");
				icon.setImageResource(R.drawable.action_add);
				itemView.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
				txt_actionName.setVisibility(View.VISIBLE);
			}
		} else {
			itemView.setVisibility(View.VISIBLE);
			icon.setVisibility(View.VISIBLE);
			txt_actionName.setVisibility(View.VISIBLE);
			// Any exception from the label-id lookup or resource read falls back to the item's own
			// name.
			try {
				txt_actionName.setText(itemView.getContext().getResources().getText(ActionRegistry.getLabelIds().get(actionItem.getAction())));
			} catch (Exception e) {
				txt_actionName.setText(actionItem.getActionName());
			}
			// App shortcuts load their icon off the UI thread. The list and index are passed so a
			// failed load can clear this entry.
			if (actionItem.getAction() == 2000 && actionItem.getPackageName() != null) {
				new IconLoadTask(list, i, icon, txt_actionName).execute(new String[]{actionItem.getPackageName()});
			} else {
				int iconRes = getActionIconRes(actionItem, itemView.getContext());
				if (iconRes > 0) {
					icon.setImageResource(iconRes);
				}
			}
			// The label is hidden only when the name is exactly the empty string.
			if (actionItem.getActionName() == null || !actionItem.getActionName().equals("")) {
				txt_actionName.setVisibility(View.VISIBLE);
			} else {
				txt_actionName.setVisibility(View.GONE);
			}
			// Stateful actions pick a drawable level from the item's value. For 1012, value 0
			// gives silent, 1 gives vibrate, and anything else, such as 2, gives normal.
			switch (actionItem.getAction()) {
				case 1004:
				case 1005:
				case 1006:
				case 1007:
				case 1010:
					// Outside em mode these toggles always show level 1, whatever the stored
					// value.
					if (em) {
						AppUtils.logDebug("ActionAdapter.getView actionItem.getAction = " + actionItem.getAction() + " value = " + actionItem.getValue());
						icon.setImageLevel(actionItem.getValue());
						return;
					}
					icon.setImageLevel(1);
					return;
				case 1008:
					icon.setImageLevel(actionItem.getValue());
					txt_actionName.setText(actionItem.getValue() == 1 ? R.string.menu_auto_rote : R.string.menu_lock_rote);
					return;
				case 1012:
					icon.setImageLevel(actionItem.getValue());
					txt_actionName.setText(actionItem.getValue() == 0 ? R.string.txt_sound_mode_silent : actionItem.getValue() == 1 ? R.string.txt_sound_mode_vibrate : R.string.txt_sound_mode_normal);
					return;
				default:
					return;
			}
		}
	}

	/**
	 * Item n goes to slot n. Items past the slot count are skipped, and a null slot stops binding
	 * for every later item.
	 */
	private void bindItems(View menuView, ArrayList<ActionItem> arr_item, boolean enabled) {
		if (arr_item == null) {
			return;
		}
		if (menuView != null) {
			final ArrayList<View> iconViews = findIconViews(menuView);
			for (int n = 0; n < arr_item.size(); n++) {
				ActionItem actionItem = arr_item.get(n);
				if (n < iconViews.size()) {
					View iconView = iconViews.get(n);
					if (iconView == null) {
						return;
					}
					bindActionItem(actionItem, iconViews.get(n), arr_item, n, enabled);
					final int i = n;
					// The position is captured per slot, and the listener field is read only at
					// click time, so it must be non-null by then.
					iconView.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							ContentPopupView.this.itemClickListener.onItemClick(null, view, i, 0);
						}
					});
					iconView.setOnLongClickListener(new OnLongClickListener() {
						public boolean onLongClick(View view) {
							ContentPopupView.this.itemLongClickListener.onItemLongClick(null, view, i, 0);
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}
			}
		}
	}

	/**
	 * Favorites is not hidden here.
	 */
	public void hideGroups() {
		if (this.mainGroup != null) {
			this.mainGroup.setVisibility(View.GONE);
		}
		if (this.systemGroup != null) {
			this.systemGroup.setVisibility(View.GONE);
		}
	}

	public void init() {
		this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		getContext().getPackageManager();
	}

	public void initGroups() {
		this.favGroup = findViewById(R.id.fav);
		this.mainGroup = findViewById(R.id.main);
		this.systemGroup = findViewById(R.id.system);
		fillGroup(this.favGroup, this.favoriteItems);
		fillGroup(this.mainGroup, this.mainItems);
		fillGroup(this.systemGroup, this.systemItems);
	}

	/**
	 * Only the favorites and system pages get a back button, inflated into the menu layout. The
	 * listener is read now, so later changes to backClickListener do not reach an existing button.
	 */
	public void fillGroup(ViewGroup viewGroup, ArrayList<ActionItem> arr_item) {
		RelativeLayout menuLayout = (RelativeLayout) inflateMenu(viewGroup, this.inflater);
		bindItems(menuLayout, arr_item, true);

		if (viewGroup == this.favGroup || viewGroup == this.systemGroup) {
			View backButton = this.inflater.inflate(R.layout.action_back_layout, menuLayout).findViewById(R.id.action_back);
			backButton.setOnClickListener(this.backClickListener);
		}
	}

	public boolean isFavoriteShowing() {
		return this.favGroup != null && this.favGroup.getVisibility() == View.VISIBLE;
	}

	/**
	 * list_main replaces the main page and list_setting the system page; any other name is
	 * ignored. The page is rebuilt from scratch.
	 */
	public void updateList(String listName, ArrayList toastList) {
		ArrayList<ActionItem> arr_item;
		ViewGroup viewGroup;
		if (listName.equals("list_main")) {
			this.mainItems = toastList;
			this.mainGroup = findViewById(R.id.main);
			arr_item = this.mainItems;
			viewGroup = this.mainGroup;
		} else if (!listName.equals("list_setting")) {
			return;
		} else {
			this.systemItems = toastList;
			this.systemGroup = findViewById(R.id.system);
			arr_item = this.systemItems;
			viewGroup = this.systemGroup;
		}
		fillGroup(viewGroup, arr_item);
	}

	// Loads an installed app's icon; if it is missing, the slot falls back to the add placeholder and is cleared.
	public static class IconLoadTask extends AsyncTask {
		ImageView icon;
		TextView label;
		ArrayList items;
		PackageManager packageManager;
		private int position;

		public IconLoadTask(ArrayList arraylist, int i, ImageView imageview, TextView textview) {
			items = arraylist;
			position = i;
			label = textview;
			icon = imageview;
			packageManager = imageview.getContext().getPackageManager();
		}

		/**
		 * Runs on the worker thread. A missing package or any other exception yields null.
		 */
		protected Drawable loadAppIcon(String... strArr) {
			try {
				return packageManager.getApplicationIcon(strArr[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Runs on the UI thread. On failure the shared list gets EMPTY_ITEM at the same position,
		 * so the next bind shows that slot as empty.
		 */
		protected void applyIcon(Drawable drawable) {

			if (drawable != null && icon != null) {
				icon.setImageDrawable(drawable);
				label.setVisibility(View.VISIBLE);
			} else {
				icon.setImageResource(R.drawable.action_add);
				label.setVisibility(View.GONE);
				items.remove(position);
				items.add(position, ActionRegistry.EMPTY_ITEM);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadAppIcon((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyIcon((Drawable) result);
		}
	}

	/**
	 * Reinflates the favorites page, unlike refreshMenus, which rebinds the existing grids and
	 * keeps their back buttons.
	 */
	public void refreshFavorites() {
		fillGroup(this.favGroup, this.favoriteItems);
	}

	public void refreshMenus() {
		bindItems(this.mainGroup.findViewById(R.id.menu), this.mainItems, true);
		bindItems(this.systemGroup.findViewById(R.id.menu), this.systemItems, true);
	}

	/**
	 * Page 1 is main, 2 system and 3 favorites. Page 4 slides the panel in over the current page,
	 * and page 5 swaps the panel back out. A non-null anchor animates from it, while a null anchor
	 * fades the target in over 300 ms and hides the previous page. The immediate flag is read only
	 * for page 1.
	 */
	public void switchPage(int i, boolean immediate, View anchor, View panel) {
		ViewGroup viewGroup = null;
		int popup_width = getResources().getDimensionPixelSize(R.dimen.popup_menu_size);
		if (this.animators != null) {
			for (int index = 0; index < this.animators.length; index++) {
				if (this.animators[index] != null) {
					this.animators[index].cancel();
				}
			}
		}
		if (i == 1) {
			if (immediate) {
				this.mainGroup.setVisibility(View.VISIBLE);
				this.mainGroup.setAlpha(1.0f);
				this.favGroup.setVisibility(View.GONE);
				this.systemGroup.setVisibility(View.GONE);
			} else if (anchor != null) {
				// Going from page 1 to page 1 with an anchor starts no animation.
				if (this.currentPage == 3) {
					this.animators = AnimationHelper.swapViews(this.favGroup, this.mainGroup);
				} else if (this.currentPage == 2) {
					this.animators = AnimationHelper.swapViews(this.systemGroup, this.mainGroup);
				}
			} else {
				AnimationHelper.fadeIn(this.mainGroup, 300);
				if (this.currentPage == 3) {
					this.favGroup.setVisibility(View.GONE);
				} else if (this.currentPage == 2) {
					this.systemGroup.setVisibility(View.GONE);
				}
			}
			this.currentPage = 1;
		} else if (i == 2) {
			if (anchor != null) {
				if (this.currentPage == 3) {
					this.animators = AnimationHelper.swapViews(this.favGroup, this.systemGroup);
				} else {
					this.animators = AnimationHelper.showFromAnchor(anchor, this.systemGroup, popup_width, this.mainGroup);
				}
			} else {
				AnimationHelper.fadeIn(this.systemGroup, 300);
				if (this.currentPage == 3) {
					this.favGroup.setVisibility(View.GONE);
				} else {
					this.mainGroup.setVisibility(View.GONE);
				}
			}
			this.currentPage = 2;
		} else if (i == 3) {
			viewGroup = this.mainGroup;
			// If neither main nor system is visible, main is used as the page to hide and
			// selectedPage keeps its old value.
			if (this.mainGroup.getVisibility() == View.VISIBLE) {
				this.selectedPage = 1;
				viewGroup = this.mainGroup;
			} else if (this.systemGroup.getVisibility() == View.VISIBLE) {
				this.selectedPage = 2;
				viewGroup = this.systemGroup;
			}
			if (anchor != null) {
				this.animators = AnimationHelper.showFromAnchor(anchor, this.favGroup, popup_width, viewGroup);
			} else {
				viewGroup.setVisibility(View.GONE);
				AnimationHelper.fadeIn(this.favGroup, 300);
			}
			this.currentPage = 3;
		} else if (i == 4) {
			// The panel labels are reset each time it opens. currentPage is not changed, so page 5
			// returns to the same page.
			TextView find_brightness = panel.findViewById(R.id.txtbrightness);
			find_brightness.setText(R.string.menu_brightness);
			TextView brightness_mode = panel.findViewById(R.id.brightness_mode);
			brightness_mode.setText(R.string.txt_lang_auto);
			if (this.currentPage == 1) {
				viewGroup = this.mainGroup;
			} else if (this.currentPage == 2) {
				viewGroup = this.systemGroup;
			} else if (this.currentPage == 3) {
				viewGroup = this.favGroup;
			}
			this.animators = AnimationHelper.showFromAnchor(anchor, panel, popup_width, viewGroup);
		} else if (i == 5) {
			if (this.currentPage == 1) {
				viewGroup = this.mainGroup;
			} else if (this.currentPage == 2) {
				viewGroup = this.systemGroup;
			} else if (this.currentPage == 3) {
				viewGroup = this.favGroup;
			}
			this.animators = AnimationHelper.swapViews(panel, viewGroup);
		}
	}
}
