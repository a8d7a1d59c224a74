/*
 * Joins an account id and a feed id into the notification key used in log output.
 */
package app.feed;

/**
 * Builds the key that names the status bar notification of a feed item in the log.
 */
public final class FeedTagBuilder {

    private FeedTagBuilder() {}

    /**
     * @param accountId id of the account of the feed item
     * @param feedId    id of the feed item
     * @return the key, account id and feed id joined by "-"
     */
    public static String buildTag(String accountId, String feedId) {
        // For example, "a1" and "f9" give "a1-f9"; a null id appears as "null".
        return accountId + "-" + feedId;
    }
}
