package jjn.android.tapbattle;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
