/*
 * Keeps one state record per account id in a static map. setState creates the record on first use
 * and overwrites its state, while pause and close change an existing record directly.
 */
package session;

import app.account.server.Account2;

import java.util.HashMap;

/**
 * Session state of an account while the app runs, registered by account id: 3 while a screen of
 * the account is in front, 2 in background, 1 paused when no activity is visible.
 */
public final class SessionRegistry {
    /**
     * Shared by all callers. setState locks on this map while it reads and writes it.
     */
    public static final HashMap<String, SessionRegistry> sessions = new HashMap<String, SessionRegistry>();

    public final String accountId;
    public int state;

    public SessionRegistry(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Sets the session state of {@code account}, registering its session first if needed.
     */
    public static void setState(Account2 account, int state) {
        synchronized (sessions) {
            SessionRegistry session = sessions.get(account.accountId);
            // For example, the first setState for account A with 3 adds a record for A holding 3,
            // and a later call with 2 only changes the number.
            if (session == null) {
                session = new SessionRegistry(account.accountId);
                sessions.put(account.accountId, session);
            }
            session.state = state;
        }
    }

    public void pause() {
        state = 1;
    }

    /**
     * Sets 0, the same value a new record holds before setState writes to it.
     */
    public void close() {
        state = 0;
    }
}
