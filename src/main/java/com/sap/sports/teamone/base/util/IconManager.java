/*
 * Names the app's icons in groups: content types, placeholders, title icons, backgrounds, and a
 * few separate ones at the end.
 */
package com.sap.sports.teamone.base.util;

/**
 * Holds the icon enum.
 */
public final class IconManager {
    /**
     * The constant order is the ordinal order, so reordering changes ordinal() values.
     */
    public enum ICON {
        MASK,
        CLOUD,
        PLAY,
        AUDIO,
        PDF,
        GIF,
        EXTERNAL,
        QUESTIONNAIRE,
        INFOPACKAGE,
        /* Placeholders */
        TENANT_PH,
        /**
         * MemberViewHolder uses GROUP_PH for the delete-chat row and PERSON_PH for a member whose
         * picture is not stored yet.
         */
        GROUP_PH,
        PERSON_PH,
        EMPTY_PH,
        /* questionnaire and infopackage title icons */
        QUESTIONNAIRE_TITLE,
        INFOPACKAGE_TITLE,
        /* Backgrounds */
        AUDIO_BG,
        DOCUMENT_BG,
        PDF_BG,
        LINK_BG,
        VIDEO_BG,
        PHOTO_BG,
        QUESTIONNAIRE_BG,
        INFOPACKAGE_BG,
        CRASH,
        DELETE,
        CONFIG,
        LOGO
    }
}
