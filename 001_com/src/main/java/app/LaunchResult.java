package app;

/**
 * Empty result of a successful launch; only code in this package can construct it.
 */
public final class LaunchResult {
    LaunchResult() {}
}
