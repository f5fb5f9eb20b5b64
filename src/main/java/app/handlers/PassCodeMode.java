package app.handlers;

/**
 * What PassCodeActivity does, passed as the ordinal in its "mode" extra: set a new pass code,
 * remove it, or ask for it before the app goes on (2, the default).
 */
public enum PassCodeMode {
    Lock,
    Unlock,
    Confirm
}
