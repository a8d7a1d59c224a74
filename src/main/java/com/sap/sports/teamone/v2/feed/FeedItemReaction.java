/*
 * Holds one person's reaction to a feed item. It is built either from a JSON object or directly
 * from a person id and reaction string. Equality and hashing both use the reaction and person id
 * pair, so equal pairs count as one entry in hash-based collections. isValid reports whether both
 * values are present.
 */
package com.sap.sports.teamone.v2.feed;

import app.util.JsonUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import app.feed.ui.ReactionParser;

public class FeedItemReaction implements Serializable {
    private static final long serialVersionUID = -1L;
    public static ReactionParser jsonParser = new ReactionParser();
    public String reaction;
    public String personId;

    /**
     * Each key falls back to null when missing, so an incomplete JSON object yields an instance
     * whose isValid returns false.
     */
    public FeedItemReaction(JSONObject json)throws JSONException {
        reaction   = JsonUtils.optString(json, "reaction", null);
        personId   = JsonUtils.optString(json, "personId", null);
    }

    /**
     * Takes the person id first and the reaction second, the reverse of the field order.
     */
    public FeedItemReaction(String personId, String reaction) {
        this.reaction   = reaction;
        this.personId   = personId;
    }

    @Override
    public boolean equals(Object o) {
        // Are these the same object?
        if (this == o) return true;

        // Do we have an object?  Is it the same class?
        if (o == null || getClass() != o.getClass()) return false;

        FeedItemReaction history = (FeedItemReaction) o;

        // Check the fields
        if(!Objects.equals(this.reaction, history.reaction)){
            return false;
        }
        if(!Objects.equals(personId, history.personId)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hash(reaction, personId);
    }

    public boolean isValid() {
        return personId != null && reaction != null;
    }
}
