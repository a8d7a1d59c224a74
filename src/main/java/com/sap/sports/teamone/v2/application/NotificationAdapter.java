/*
 * RecyclerView adapter for an expandable list of notification settings. reload reads every
 * notification type from the account's store, groups the non-category types under their category
 * ids, and keeps the sorted categories in types, with an expanded flag and a child count for each
 * group. Adapter positions come from a flattened walk: each group takes one row for its category,
 * followed by its child rows only while it is expanded. getItemCount, getItemId, getItemViewType,
 * childIndex and groupIndex each repeat this walk, so a change to the row layout must be made in
 * all of them together.
 */
package com.sap.sports.teamone.v2.application;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import listener.ButtonClickListener;
import notification.NotificationConfigCache;
import notification.NotificationTypeStore;
import app.util2.BaseViewHolder;
import app.sync3.SyncHelper;

import com.sap.sports.teamone.v2.notification.NotificationConfig;
import com.sap.sports.teamone.v2.notification.NotificationType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class NotificationAdapter extends RecyclerView.Adapter<BaseViewHolder> {
  public final StartActivity activity;
  public final ButtonClickListener clickListener;
  /**
   * Category copies by id; reload adds a placeholder for any category id that listed types use but
   * the store lacks.
   */
  public final HashMap categoriesById;
  /**
   * Only categories with at least one listed type, sorted; index i is group i.
   */
  public final ArrayList types;
  /**
   * Copies of the listed non-category types, keyed by their categoryId.
   */
  public final HashMap typesByCategory;
  public final NotificationConfigCache configSource;
  /**
   * expanded and childCounts are indexed by group and rebuilt by reload, so after it their length
   * equals groupCount.
   */
  public boolean[] expanded;
  public int groupCount;
  public int[] childCounts;

  public NotificationAdapter(StartActivity activity) {
    clickListener = new ButtonClickListener(this, 0);
    this.categoriesById = new HashMap();
    this.types = new ArrayList();
    this.typesByCategory = new HashMap();
    this.activity = activity;
    this.configSource = (NotificationConfigCache) SyncHelper.getOrCreatePersistenceObject(activity.account, "notificationConfig");
    // reload needs the maps and configSource assigned above, so it must stay last.
    reload();
  }

  /**
   * Runs a 250 ms half-turn of the arrow about its centre: from 0 to -180 degrees when rotate is
   * true, otherwise from -180 back to 0. With fillAfter off, the animated angle is not kept once
   * the animation ends.
   */
  public static void rotateArrow(View v, boolean rotate) {
    ImageView arrowView = (ImageView) v.findViewById(R.id.arrow);
    if (arrowView != null) {
      if (rotate) {
        RotateAnimation animation = new RotateAnimation(0.0F, -180.0F, arrowView.getWidth() / 2.0F,
            arrowView.getHeight() / 2.0F);
        animation.setDuration(250L);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new RotateAnimationListener(arrowView, 0));
        arrowView.startAnimation(animation);
      } else {
        // The rotation property is reset first because the animation's angles are applied on top
        // of it; a stored -180 would otherwise shift the whole turn.
        arrowView.setRotation(0.0F);
        RotateAnimation animation = new RotateAnimation(-180.0F, 0.0F, arrowView.getWidth() / 2.0F,
            arrowView.getHeight() / 2.0F);
        animation.setDuration(250L);
        animation.setRepeatCount(0);
        animation.setFillAfter(false);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new RotateAnimationListener(arrowView, 1));
        arrowView.startAnimation(animation);
      }
    }
  }

  @Override
  public final int getItemCount() {
    // One row per group plus its children when expanded: groups with 3 and 2 children, only the
    // first expanded, give 2 + 3 = 5 rows.
    int item = groupCount;
    int i = 0;
    while (i < groupCount) {
      boolean expanded = this.expanded[i];
      if (expanded) {
        item = item + this.childCounts[i];
      }
      i++;
    }
    return item;
  }

  @Override
  public final long getItemId(int group) {
    int i = 0;
    int position = 0;
    while (i < groupCount) {
      if (group == position) {
        NotificationType type = (NotificationType) this.types.get(i);
        return type.id.hashCode();
      }
      position++;
      boolean expanded = this.expanded[i];
      if (expanded) {
        int anInt = childCounts[i];
        if (group >= position && group < position + anInt) {
          NotificationType type = (NotificationType) this.types.get(i);
          List list = (List) typesByCategory.get(type.id);
          if (list == null) {
            return -1;
          }
          return ((NotificationType) list.get(group - position)).id.hashCode();
        }
        position += this.childCounts[i];
      }
      i++;
    }
    return -1L;
  }

  @Override
  public final int getItemViewType(int group) {
    int i = 0;
    int position = 0;
    while (i < groupCount) {
      if (group == position) {
        // The view type is the layout resource id itself, which onCreateViewHolder inflates
        // directly.
        return R.layout.item_notification_category;
      }
      position++;
      boolean expanded = this.expanded[i];
      if (expanded) {
        int anInt = childCounts[i];
        if (group >= position && group < position + anInt) {
          return R.layout.item_notification_type;
        }
        position += this.childCounts[i];
      }
      i++;
    }
    return 0;
  }

  @Override
  public final void onBindViewHolder(BaseViewHolder holder, int position) {
    // childIndex is -1 for a category row, so only category rows get a tag and the click listener.
    int childPosition = childIndex(position);
    boolean isChild = childPosition >= 0;
    ((BaseViewHolder) holder).bind(position);
    if (!isChild) {
      Integer idWrapper = position;
      View itemView = holder.itemView;
      // The tag holds the adapter position as an Integer for the shared click listener to read.
      itemView.setTag(idWrapper);
      itemView.setOnClickListener(clickListener);
    }
  }

  @Override
  public final BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    StartActivity activity = this.activity;
    // The type-row layout gets a NotificationViewHolder and any other type, the category layout
    // included, gets a NotificationTypeHolder; a null parent means the XML root's layout params
    // are not applied.
    if (viewType == R.layout.item_notification_type) {
      View view = activity.getLayoutInflater().inflate(viewType, null);
      return new NotificationViewHolder(this, view);
    } else {
      View view = activity.getLayoutInflater().inflate(viewType, null);
      return new NotificationTypeHolder(this, view);
    }
  }

  /**
   * Returns the position's index among its group's children, or -1 for a category row or a
   * position past the end. Example: groups of 3 and 2 children, both expanded. Position 0 is group
   * 0 (-1), 1 to 3 give 0 to 2, 4 is group 1 (-1), and 5 gives 0.
   */
  public final int childIndex(int position) {
    int i = 0;
    int counter = 0;
    while (i < groupCount) {
      if (position == counter) {
        return -1;
      }
      ++counter;
      boolean expanded = this.expanded[i];
      if (expanded) {
        int anInt = this.childCounts[i];
        if (position >= counter && position < counter + anInt) {
          return position - counter;
        }
        counter += this.childCounts[i];
      }
      i++;
    }
    return -1;
  }

  /**
   * Returns the group a category or child row belongs to, or -1 past the end; in the example
   * above, positions 0 to 3 give 0 and 4 to 6 give 1.
   */
  public final int groupIndex(int position) {
    int i = 0;
    int counter = 0;
    while (i < groupCount) {
      if (position == counter) {
        return i;
      }
      ++counter;
      boolean expanded = this.expanded[i];
      if (expanded) {
        int anInt = this.childCounts[i];
        if (position >= counter && position < counter + anInt) {
          return i;
        }
        counter += this.childCounts[i];
      }
      i++;
    }
    return -1;
  }

  /**
   * Rebuilds all grouping from the store; the collections are cleared first, so a null load leaves
   * zero groups.
   */
  public final void reload() {
    Collection all = (Collection) ((NotificationTypeStore) SyncHelper.getOrCreatePersistenceObject(activity.account, "notificationType")).load();
    this.categoriesById.clear();
    this.types.clear();
    this.typesByCategory.clear();
    if (all != null) {
      for (NotificationType type : (Collection<NotificationType>) all) {
        // The first pass collects categories so the second pass can tell which category ids exist.
        if (type.isCategory()) {
          NotificationType copy = new NotificationType(type);
          this.categoriesById.put(copy.id, copy);
        }
      }
      for (NotificationType type : (Collection<NotificationType>) all) {
        if (!type.isCategory()) {
          String id = type.id;
          // A null id, a null config or a null allowed set all count as outside the allowed set.
          NotificationConfig config = (NotificationConfig) this.configSource.load();
          Set<String> allowedTypes;
          // Types outside the allowed set are only listed while the panel is visible
          if ((id == null || config == null || (allowedTypes = config.allowedNotificationTypes) == null
              || !allowedTypes.contains(id)) && this.activity.additionalInfoPanel.getVisibility() != View.VISIBLE) {
            continue;
          }
          NotificationType copy = new NotificationType(type);
          List list = (List) this.typesByCategory.get(copy.categoryId);
          if (list == null) {
            list = new ArrayList();
            this.typesByCategory.put(copy.categoryId, list);
          }
          list.add(copy);
          // A type whose category is absent gets a placeholder category, so it still appears under
          // a group.
          if (!this.categoriesById.containsKey(copy.categoryId)) {
            String categoryId = copy.categoryId;
            NotificationType missing = new NotificationType(categoryId, "Missing Category");
            this.categoriesById.put(categoryId, missing);
          }
        }
      }
      // Categories whose types were all filtered out are not added as groups.
      for (NotificationType category : (Collection<NotificationType>) this.categoriesById.values()) {
        if (this.typesByCategory.containsKey(category.id)) {
          this.types.add(category);
        }
      }
      // Group order follows NotificationType's own natural ordering.
      Collections.sort(this.types);
    }
    this.groupCount = types.size();
    // New arrays collapse every group on each reload.
    this.expanded = new boolean[groupCount];
    this.childCounts = new int[groupCount];
    for (int i = 0; i < groupCount; i++) {
      int[] counts = this.childCounts;
      NotificationType category = (NotificationType) this.types.get(i);
      List list = (List) this.typesByCategory.get(category.id);
      counts[i] = list == null ? 0 : list.size();
    }
    notifyDataSetChanged();
  }
}
