package com.sap.sports.teamone.v2.person;

import app.teamone.parsers.PersonParser;
import app.util.JsonUtils;

import com.sap.sports.mobile.android.persistence.BusinessObject;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a person in the system.
 */
public class Person implements BusinessObject, Comparable<Person> {
    public String personId;
    public String firstName;
    public String lastName;
    public String nickName;
    public String pictureId;
    public String privateRoomId;
    public boolean isContact;
    public List<CommunicationChannel> phones;
    public List<CommunicationChannel> emails;

    /**
     * Extracts a Person object from the JSON object that has already been parsed.
     * @param   jsonObject  The parsed JSON object to extract info from.
     * @throws  JSONException if a field was missing or invalid.
     */
    public Person(JSONObject jsonObject) throws JSONException {
        // Every string field defaults to null when absent, and isContact to false.
        personId = JsonUtils.optString(jsonObject,"personId",null);
        lastName = JsonUtils.optString(jsonObject,"lastName",null);
        firstName = JsonUtils.optString(jsonObject,"firstName",null);
        nickName = JsonUtils.optString(jsonObject,"nickName",null);
        pictureId = JsonUtils.optString(jsonObject,"pictureId",null);
        isContact = JsonUtils.optBoolean(jsonObject,"isContact");
        privateRoomId = JsonUtils.optString(jsonObject,"privateRoomId",null);
        // The phone and email lists come from CommunicationChannel's parser, which also receives a
        // null array when the field is missing.
        phones = CommunicationChannel.Companion.fromJsonArray(JsonUtils.optJSONArray(jsonObject,"phones"));
        emails = CommunicationChannel.Companion.fromJsonArray(JsonUtils.optJSONArray(jsonObject,"emails"));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Person)) {
            return false;
        }
        var other = (Person)obj;
        // Compares every parsed field, including the phone and email lists, so two objects with
        // the same personId but different details are not equal.
        return (Objects.equals(personId, other.personId) &&
                Objects.equals(lastName,other.lastName) &&
                Objects.equals(firstName, other.firstName) &&
                Objects.equals(nickName, other.nickName) &&
                Objects.equals(pictureId, other.pictureId) &&
                isContact == other.isContact &&
                Objects.equals(privateRoomId, other.privateRoomId) &&
                Objects.equals(phones, other.phones) &&
                Objects.equals(emails, other.emails));
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Folds each field in with a rotate by 11 bits so that field order affects the result.
        // Null fields count as 0. Every field compared in equals is included, which keeps equal
        // objects' hashes equal.
        result = Integer.rotateLeft(result + (privateRoomId != null ? privateRoomId.hashCode() : 0), 11);
        result = Integer.rotateLeft(result + (isContact ? 1 : 0), 11);
        result = Integer.rotateLeft(result + (pictureId != null ? pictureId.hashCode() : 0), 11);
        result = Integer.rotateLeft(result + (nickName != null ? nickName.hashCode() : 0), 11);
        result = Integer.rotateLeft(result + (firstName != null ? firstName.hashCode() : 0), 11);
        result = Integer.rotateLeft(result + (lastName != null ? lastName.hashCode() : 0), 11);
        result = Integer.rotateLeft(result + (personId != null ? personId.hashCode() : 0), 11);
        result = Integer.rotateLeft(result + (phones != null ? phones.hashCode() : 0), 11);
        // The last field is added without rotating.
        result = result + (emails != null ? emails.hashCode() : 0);

        return result;
    }

    /**
     * Gets the full name of the person, consisting
     * of their first name, space, then last name.
     * @return  The full name.
     */
    public String getFullName() {
        // A null first name counts as empty. For example, first " Ann " and last "Lee" give "Ann
        // Lee", and a null first name with last "Lee" gives "Lee" with no leading space.
        String fullName = (firstName == null) ? "" : firstName.trim();
        String lastName = this.lastName;
        if (lastName != null) {
            lastName = lastName.trim();
            if (!lastName.isEmpty()) {
                if (!fullName.isEmpty()) {
                    fullName += " ";
                }
                fullName += lastName;
            }
        }
        return fullName;
    }

    /**
     * Gets the display name of the person, consisting
     * of their nickname, otherwise their full name.
     * @return  The display name.
     */
    public String getName() {
        // A nickname that is blank after trimming is ignored, and the full name is used instead.
        var displayName = nickName;
        if (displayName != null) {
            displayName = displayName.trim();
            if (!displayName.isEmpty()) {
                return displayName;
            }
        }
        return getFullName();
    }

    /**
     * Gets the short name of the person, consisting
     * of their nickname, otherwise their first name,
     * otherwise their full name.
     * @return  The short name.
     */
    public String getShortName() {
        var shortName = nickName;
        if (shortName != null) {
            shortName = shortName.trim();
            if (!shortName.isEmpty()) {
                return shortName;
            }
        }
        // Falls back to the trimmed first name, and only then to the full name, which may be an
        // empty string.
        shortName = firstName;
        if (shortName != null) {
            shortName = shortName.trim();
            if (!shortName.isEmpty()) {
                return shortName;
            }
        }
        return getFullName();
    }

    @Override
    public String getObjectId() {
        return personId;
    }

    @Override
    public String getObjectType() {
        return ENTITY_TYPE;
    }

    @Override
    public String getPersistenceType() {
        return ENTITY_TYPE;
    }

    /**
     * Gets whether this {@code Person} has valid values.
     * For a person, this means they have a {@code personId}.
     * @return  {@code true} if this {@code Person} has valid values;
     *          {@code false} otherwise.
     */
    public boolean isValid() {
        // Only the personId is checked; all other fields may be null.
        return (personId != null);
    }

    @Override
    public int compareTo(Person person) {
        // Orders people by display name, so two different people with the same name compare as 0,
        // even though equals tells them apart.
        return toString().compareTo(person.toString());
    }

    @Override
    public String toString() {
        return getName();
    }

    public static PersonParser jsonParser = new PersonParser();

    private static final long serialVersionUID = -4573982680841220824L;
    public static final String ENTITY_TYPE = "person";
}
