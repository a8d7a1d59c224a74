package com.sap.sports.teamone.v2.person;

import app.account.AccountRecord;
import app.teamone.parsers.LoginPersonParser;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a Person object for a user that has logged in.
 */
public class LoginPerson extends Person {

    public String tenantName;
    public String tenantPictureId;
    public String tenantSportsType;
    public boolean uploadWorkoutAllowed;
    public boolean passwordChangeRequested;

    /**
     * Extracts a LoginPerson object from the JSON object that has already been parsed.
     * @param   jsonObject  The parsed JSON object to extract info from.
     * @throws  JSONException if a field was missing or invalid.
     */
    public LoginPerson(JSONObject jsonObject) throws JSONException {
        // Fills only the Person fields; the tenant and permission fields stay at their defaults
        // (null or false) until set elsewhere.
        super(jsonObject);
    }

    /**
     * Gets whether this Person object matches an account record.
     * @param   record  The account record to compare against.
     * @return  {@code true} if this Person object matches the account record;
     *          {@code false} otherwise.
     */
    public boolean equalsAccount(AccountRecord record) {
        // A null record never matches. Full name is compared through getFullName, so it is trimmed
        // and joined before comparison. The passwordChangeRequested flag takes no part in the
        // match.
        return ((record != null) &&
                Objects.equals(tenantName, record.tenantName) &&
                Objects.equals(tenantPictureId, record.tenantPictureId) &&
                Objects.equals(personId, record.personId) &&
                Objects.equals(getFullName(), record.personName) &&
                Objects.equals(pictureId, record.personPictureId) &&
                Objects.equals(tenantSportsType, record.getTenantSportsType()) &&
                Objects.equals(uploadWorkoutAllowed, record.getUploadWorkoutAllowed()));
    }

    public static LoginPersonParser jsonParser = new LoginPersonParser();

}
