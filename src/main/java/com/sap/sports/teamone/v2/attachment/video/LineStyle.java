package com.sap.sports.teamone.v2.attachment.video;

import java.io.Serializable;

public enum LineStyle implements Serializable {

    NONE,
    DASHED,
    SOLID;

    private static final long serialVersionUID = -1L;


    /**
     * Case-sensitive lower-case names; null or unknown values keep defaultValue.
     */
    public static LineStyle parseLineStyle(String lineStyle, LineStyle defaultValue) {
        // a legacy "dashed": true is handled by the caller before "lineStyle" is parsed

        if ("solid".equals(lineStyle)) {
            return SOLID;
        }

        if ("dashed".equals(lineStyle)) {
            return DASHED;
        }

        if ("none".equals(lineStyle)) {
            return NONE;
        }

        return defaultValue;
    }


}
