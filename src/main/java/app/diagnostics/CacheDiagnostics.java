package app.diagnostics;

/**
 * Log tag of the cache counts and notification removal written when an account logs on
 * (LogonActivity.completeLogon).
 */
public final class CacheDiagnostics {
}
