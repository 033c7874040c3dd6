package smoke.six;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
