/*
 * Fill modes for areas, parsed from lowercase JSON strings.
 */
package com.sap.sports.teamone.v2.attachment.video;

import java.io.Serializable;

public enum FillStyle implements Serializable {

    NONE,
    SHADED,
    SEMI;


    private static final long serialVersionUID = -1L;


    /**
     * Any string other than "semi", "shaded" or "none", including null, returns defaultValue.
     */
    public static FillStyle parseLineStyle(String fillStyle, FillStyle defaultValue) {
        if ("semi".equals(fillStyle)) {
            return SEMI;
        }

        if ("shaded".equals(fillStyle)) {
            return SHADED;
        }

        if ("none".equals(fillStyle)) {
            return NONE;
        }

        return defaultValue;
    }

}
