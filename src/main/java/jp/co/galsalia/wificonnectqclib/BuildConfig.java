package jp.co.galsalia.wificonnectqclib;

public final class BuildConfig {
}
