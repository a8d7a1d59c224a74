/*
 * A JSONObject subtype that is the result type of Account2.toJson.
 */
package app.account.server;

import org.json.JSONObject;

public final class AccountJson extends JSONObject
{
}
