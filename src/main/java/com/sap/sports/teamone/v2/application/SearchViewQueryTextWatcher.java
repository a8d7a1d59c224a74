/*
 * Handles a text change for a SearchView owner, and only when kind is 1; any other kind does
 * nothing. It copies the field's text onto the owner, updates two views' visibility and calls two
 * owner methods. It then calls onQueryTextChange only when a handler is set and the text differs
 * from the one stored by the previous call.
 */
package com.sap.sports.teamone.v2.application;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SearchView;

/**
 * Copy of a served library (androidx.appcompat): the body of SearchView's query text watcher
 * (SearchView.mTextWatcher.onTextChanged), which the shrinker merged into TextChangeWatcher as
 * kind 1. Moved here unchanged from TextChangeWatcher.onTextChanged; not built.
 */
final class SearchViewQueryTextWatcher {

  public final int kind;
  public final Object owner;

  SearchViewQueryTextWatcher(Object passedOwner, int passedKind) {
    kind = passedKind;
    owner = passedOwner;
  }

  public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    switch (kind) {

      case 1:

        SearchView owner = (SearchView) this.owner;
        owner.p0 = owner.E.getText();

        boolean hasText = !TextUtils.isEmpty(owner.p0);
        owner.x(hasText);

        int visibility = View.GONE;
        if (owner.n0 && !owner.g0 && !hasText) {
          visibility = View.VISIBLE;
          owner.J.setVisibility(View.GONE);
        }
        owner.L.setVisibility(visibility);

        owner.t();
        owner.w();

        // request listener
        if (owner.c0 != null &&
            !TextUtils.equals(s, owner.o0)) {

          owner.c0.onQueryTextChange(s.toString());
        }
        // Stored even when no handler is set, so a later identical text is not reported again.
        owner.o0 = s.toString();
        break;
    }
  }
}
