/*
 * Forwards finished text edits to one of several targets chosen by kind. Kind 0 copies an
 * ActionItemHolder's comment field into the owning questionnaire, and kind 1 ignores edits. Any
 * other kind treats the owner as an AttachmentOwner, storing the text either in
 * AttachmentRegistry.pendingPath for a new message or as the owner's draft, then refreshing its
 * attachment views. Only afterTextChanged does work, and the owner's class must match the kind
 * because each branch casts it.
 */
package com.sap.sports.teamone.v2.application;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.feed.ui.AttachmentOwner;
import app.feed.ui.AttachmentRegistry;

public final class TextChangeWatcher implements TextWatcher {

  /*
   *   class members
   */

  public final int kind;
  /**
   * Typed as Object because its class depends on kind.
   */
  public final Object owner;


  public TextChangeWatcher(Object passedOwner, int passedKind) {
    kind = passedKind;
    owner = passedOwner;
  }


  /*
   *   overrides
   */

  /** Dispatches by kind */
  @Override
  public final void afterTextChanged(final Editable s) {

    switch (kind) {

      case 0:
        ActionItemHolder holder = (ActionItemHolder) owner;
        // Reads the text from the holder's view rather than the Editable argument; an empty
        // comment is stored as null, which ActionItemHolder.bind shows as a cleared field.
        String comment = ((EditText) holder.view).getText().toString();
        ((QuestionnaireActivity) ((MultiTypeAdapter2) holder.source).mOwner).questionnaire.comment = comment.isEmpty() ? null : comment;
        break;

      case 1:
        break;

      default:
        String text = String.valueOf(s);
        AttachmentOwner owner = (AttachmentOwner) this.owner;

        // While the owner composes a new message, the text goes to the shared pending path instead of the
        // draft text. Empty text becomes null in both cases.
        if (owner.isNewMessage()) {
          AttachmentRegistry.pendingPath = text.length() <= 0 ? null : text;

        } else {
          owner.setDraftText(text.length() <= 0 ? null : text);
        }

        // Runs in both branches so the attachment views reflect the new text.
        owner.updateAttachmentViews();
        break;
    }

  }

  /** Empty implementation */
  @Override
  public final void beforeTextChanged(final CharSequence p0, final int p1, final int p2, final int p3) { }

  /** Dispatches by kind */
  @Override
  public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    // No kind does anything here; every edit falls to the empty default.
    switch (kind) {

      default:
        break;
    }
  }


  /*
   *   internal helpers
   */

  /** Empty implementation */
  @SuppressWarnings("unused")
  private void onEditableChanged(final Editable s) { }

  /** Empty implementation */
  @SuppressWarnings("unused")
  private void onTextBefore(final int count, final int start, final int after, final CharSequence s) { }

  /** Empty implementation */
  @SuppressWarnings("unused")
  private void onTextCountChanged(final int count, final int start, final int before, final CharSequence s) { }

  /** Empty implementation */
  @SuppressWarnings("unused")
  private void onTextReplaced(final int count, final int start, final int before, final CharSequence s) { }

  /** Empty implementation */
  @SuppressWarnings("unused")
  private void onTextInserted(final int count, final int start, final int before, final CharSequence s) { }

  /** Empty implementation */
  @SuppressWarnings("unused")
  private void onTextRemoved(final int count, final int start, final int before, final CharSequence s) { }

}
