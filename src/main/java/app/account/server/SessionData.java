/*
 * Plain holder for a session's token, cookies, CSRF token and expiry time.
 */
package app.account.server;

public final class SessionData
{
    public String token;
    public String cookies;
    public String csrfToken;
    public long expiresAt;
}
