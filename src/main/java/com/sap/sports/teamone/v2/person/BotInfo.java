package com.sap.sports.teamone.v2.person;

import com.sap.sports.teamone.R;
import java.io.Serializable;

import app.teamone.parsers.BotInfoParser;
import app.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the information about a particular bot member user.
 */
public final class BotInfo implements Serializable {
    /**
     * Read through optBoolean, so a missing "isCustomerDefined" field leaves this false.
     */
    private final boolean isCustomerDefined;

    public static final long serialVersionUID = -1L;

    /**
     * Extracts a BotInfo object from the JSON object that has already been parsed.
     * @param   jsonObject  The parsed JSON object to extract info from.
     * @throws  JSONException if a field was missing or invalid.
     */
    public BotInfo(JSONObject jsonObject) throws JSONException {
        isCustomerDefined = JsonUtils.optBoolean(jsonObject, "isCustomerDefined");
    }

    /**
     * Gets the resource ID of the type of bot defined by this object.
     * @return  The string resource ID of the bot type.
     */
    public final int getDescriptionId() {
        // Picks one of two string resource IDs by whether the bot is customer defined; the ID
        // values themselves are used as they stand.
        return isCustomerDefined ? R.string.bot_description_custom : R.string.bot_description_default;
    }

    /**
     * Gets whether the bot of this object is defined by a particular customer.
     * @return  {@code true} if the bot is defined by a particular customer;
     *          {@code false} otherwise.
     */
    public final boolean isCustomerDefined() {
        return isCustomerDefined;
    }

    /**
     * Shared parser instance exposed as a static field of the class.
     */
    public static final BotInfoParser Companion = new BotInfoParser();
}
