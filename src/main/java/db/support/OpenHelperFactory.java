/*
 * Builds a SupportDatabase from the configuration passed to its single method.
 */
package db.support;

public interface OpenHelperFactory {
    SupportDatabase createOpenHelper(
            OpenHelperConfiguration config
    );
}
