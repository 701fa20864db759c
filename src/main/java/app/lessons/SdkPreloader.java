package app.lessons;

public final class SdkPreloader {

    // Touching the field forces the SDK's internal class to be initialized.
    static {
        com.yandex.mobile.ads.impl.wl instance = com.yandex.mobile.ads.impl.wl.a;
    }

    /**
     * Calling this loads the class, which runs the static block once.
     */
    public static void preload() {
    }
}
