/*
 * Lets loading code report a new attempt or a failure to its screen.
 */
package app.util2;

/**
 * Callbacks for the content of a screen while it loads: onRetry when loading (again) starts,
 * onLoadFailed when it fails.
 */
public interface UiCallbacks
{
	void onRetry();

	void onLoadFailed();
}
