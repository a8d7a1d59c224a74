/*
 * ItemTouchHelper callback for swipe-only lists, where mode picks the host and the effect of a
 * swipe. Mode 0 removes an error through ErrorListActivity, and mode 1 drops a member from
 * RoomDetailsActivity's member list. Any other mode hides a room in a RoomListFragment by adding
 * it to RoomFilter. target holds that host and is cast per mode, so mode and target must match.
 * During an active rightward swipe onChildDraw paints a background and icon and fades the row, and
 * while active it raises the row above its siblings. clearView undoes the offset and elevation and
 * fades the row back in.
 */
package com.sap.sports.teamone.v2.application;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.util.BitmapUtils;

import com.sap.sports.teamone.v2.application.fragment.FragmentActions;
import com.sap.sports.teamone.v2.application.fragment.RoomListFragment;
import com.sap.sports.teamone.v2.application.fragment.RoomViewHolder;
import com.sap.sports.teamone.v2.person.Person;
import com.sap.sports.teamone.v2.room.Room;
import com.sap.sports.teamone.v2.room.RoomFilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Objects;

public final class SwipeItemCallback extends ItemTouchHelper.Callback {
  public final boolean swipeToDelete;
  public Object target;
  public int mode;

  /**
   * Room-list host: mode 2 with the hide icon.
   */
  public SwipeItemCallback(RoomListFragment fragment) {
    this(false);
    mode = 2;
    target = fragment;
  }

  /**
   * Sets only the icon choice; mode stays 0 and target null until another constructor assigns
   * them.
   */
  public SwipeItemCallback(boolean swipeToDelete) {
    this.swipeToDelete = swipeToDelete;
  }

  /**
   * Activity host with the delete icon; the caller picks mode 0 for the error list or 1 for room
   * members.
   */
  public SwipeItemCallback(BaseActivity activity, int mode) {
    this(true);
    this.mode = mode;
    target = activity;
  }

  @Override
  public final void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    switch (mode) {
      case 0: {
        // The position is read before removeError can shift rows.
        int adapterPosition = holder.getAdapterPosition();
        com.sap.sports.mobile.android.sync.Error error = ((ErrorHolder) holder).error;
        ((ErrorListActivity) target).removeError(adapterPosition, error);
        return;
      }
      case 1: {
        int adapterPosition = holder.getAdapterPosition();
        RoomDetailsActivity activity = (RoomDetailsActivity) target;
        // Adapter positions run one ahead of the items list here, so position 1 is the first
        // person.
        Person person = (Person) ((LinkedList) activity.membersAdapter.items).get(adapterPosition - 1);
        // A person added in this session is simply un-added; only a person not in addedPersons is
        // recorded in removedPersons.
        if (!activity.addedPersons.remove(person)) {
          activity.removedPersons.add(person);
        }
        ((LinkedList) activity.membersAdapter.items).remove(person);
        TextView countText = activity.countText;
        if (countText != null) {
          // The member count label is rebuilt from the new list size.
          countText.setText(activity.getResources().getQuantityString(R.plurals.room_member_list,
              ((LinkedList) activity.membersAdapter.items).size(),
              Integer.valueOf(((LinkedList) activity.membersAdapter.items).size())));
        }
        // The notification uses the adapter position, not the list index, to match the offset
        // above.
        activity.membersAdapter.notifyItemRangeRemoved(adapterPosition, 1);
        activity.updateButtons();
        return;
      }
      default: {
        Room room = ((RoomViewHolder) holder).room;
        RoomListFragment fragment = (RoomListFragment) target;
        // The room goes into the account's filter before it leaves the list.
        RoomFilter.add(fragment.account, room);
        int adapterPosition = holder.getAdapterPosition();
        ((ArrayList) fragment.adapter.items).remove(adapterPosition);
        fragment.adapter.notifyItemRangeRemoved(adapterPosition, 1);
        FragmentActions hostActivity = fragment.actions;
        if (hostActivity != null) {
          hostActivity.invalidateOptionsMenu();
        }
        return;
      }
    }
  }

  @Override
  public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
    View itemView = holder.itemView;
    // Restores the elevation that onChildDraw saved in this tag, then clears the tag so the next
    // gesture saves it afresh.
    Object lastElevation = itemView.getTag(R.id.itemView);
    if (lastElevation instanceof Float) {
      ViewCompat.setElevation(itemView, (float) (Float) lastElevation);
    }
    itemView.setTag(R.id.itemView, null);
    itemView.setTranslationX(0.0F);
    itemView.setTranslationY(0.0F);
    View view = holder.itemView;
    float toAlpha = view.getAlpha();
    if (toAlpha < 1.0F) {
      view.setAlpha(1.0F);
      AlphaAnimation animation = new AlphaAnimation(toAlpha, 1.0F);
      // A faded row animates back in proportion to its fade: alpha 0.4 gives round(0.6 * 800) =
      // 480 ms.
      animation.setDuration((long) Math.round((1.0F - toAlpha) * 800.0F));
      view.setAnimation(animation);
    }
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
    int dragFlags;
    String personId;
    switch (mode) {
      case 1: {
        if (holder instanceof MemberViewHolder) {
          personId = ((MemberViewHolder) holder).personId;
        } else {
          personId = null;
        }
        RoomDetailsActivity activity = (RoomDetailsActivity) target;
        // Non-admins, the signed-in person's own row and the feed row get no movement at all.
        if (!activity.isAdmin || Objects.equals(activity.account.personId, personId) || holder instanceof FeedViewHolder) {
          dragFlags = 0;
        } else {
          // swipe towards the end, no drag
          dragFlags = 8224;
        }
        return dragFlags;
      }
      default: {
        // In every other mode every row allows the same end-ward swipe.
        return 8224;
      }
    }
  }

  /** Rows are never dragged (no drag flags), so there is no move to accept. */
  @Override
  public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
    return false;
  }

  @Override
  public final void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    View itemView = holder.itemView;
    float elevation = 0.0F;
    // actionState 1 is ItemTouchHelper.ACTION_STATE_SWIPE. Alpha falls with the distance swiped:
    // dX 270 on a list 1080 pixels wide gives 1 - 0.25 = 0.75.
    if (isCurrentlyActive && actionState == 1 && dX > 0.0F) {
      itemView.setAlpha(1.0f - (Math.abs(dX) / ((float) recyclerView.getWidth())));
      Paint skin = new Paint();
      skin.setColor(BitmapUtils.getCachedColor(recyclerView.getContext(), R.color.swipe_background));
      canvas.drawRect((float) itemView.getLeft(), (float) itemView.getTop(), dX, (float) itemView.getBottom(), skin);
      Drawable drawable = BitmapUtils.getCachedDrawable(recyclerView.getContext(), swipeToDelete ? R.drawable.swipe_delete : R.drawable.swipe_hide);
      Bitmap icon = BitmapUtils.drawableToBitmap(drawable);
      // The icon is placed at half the swipe distance from the left edge and centred vertically:
      // top = (bottom + top - height) / 2.
      canvas.drawBitmap(icon, ((float) itemView.getLeft()) + dX / 2.0f, (((float) itemView.getBottom()) + ((float) itemView.getTop()) - ((float) icon.getHeight())) / 2.0f, skin);
    }
    View movedView = holder.itemView;
    // Raises the moved row one unit above the highest other child just once per gesture, saving
    // its own elevation in the tag for clearView.
    if (isCurrentlyActive && movedView.getTag(R.id.itemView) == null) {
      float originalElevation = ViewCompat.getElevation(movedView);
      int childCount = recyclerView.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View child = recyclerView.getChildAt(i);
        if (child != movedView) {
          float strength = ViewCompat.getElevation(child);
          if (strength > elevation) {
            elevation = strength;
          }
        }
      }
      ViewCompat.setElevation(movedView, elevation + 1.0f);
      movedView.setTag(R.id.itemView, originalElevation);
    }
    // The offset is applied on every call, including while the row settles back after release.
    movedView.setTranslationX(dX);
    movedView.setTranslationY(dY);
  }
}
