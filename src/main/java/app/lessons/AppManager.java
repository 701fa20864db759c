/*
 * Gathers static helpers for a lessons app, plus one lazily created singleton that holds the
 * billing state. Text helpers turn HTML into plain text, match search terms and resolve relative
 * links. Preference helpers read and write the "MyLessonsFile" store for the theme, the screen
 * orientation and the ValidData flag. Network helpers make blocking requests for a remote notice,
 * a version check and a cached translation. Billing runs through initBilling or startPurchase, and
 * their callbacks end in handlePurchase, which records the "removeads" purchase in AdManager and
 * in its own preferences file.
 */
package app.lessons;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a;
import com.android.billingclient.api.c;
import com.android.billingclient.api.d;
import com.android.billingclient.api.e;
import com.renvenia.HtmlSource;
import com.renvenia.MyApplication;
import com.renvenia.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import app.lessons.ql0;
import app.lessons.r0;
import app.lessons.x4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Safelist;

public class AppManager {
    public static String savePath = "";
    public static String baseUrl = "";
    public static ArrayList<DownloadTask> downloadTasks;
    public static SQLiteDatabase database;
    /**
     * Created on the first getInstance call and reused after that; the instance methods own the
     * billing fields below.
     */
    private static AppManager instance;

    /**
     * Filled by the details query in initBilling's connection callback, and null until that query
     * answers.
     */
    public List<SkuDetails> skuDetailsList;
    /**
     * Replaced on every startPurchase and set to null by initBilling's b() callback;
     * handlePurchase ignores purchases while it is null.
     */
    private a billingClient;

    /**
     * Builds mm:ss and adds an hh: prefix only when there is at least one full hour. For example,
     * 3725000 ms gives 1 hour with 125000 ms left, so 2 minutes and 5 seconds, giving "01:02:05";
     * 65000 ms gives "01:05".
     */
    public static String formatDuration(long milliseconds) {
        StringBuffer text = new StringBuffer("");
        int hours = (int) milliseconds / (60 * 60 * 1000);
        long newMS = milliseconds % (60 * 60 * 1000);
        int minutes = (int) (newMS / (60 * 1000));
        int seconds = (int) ((newMS % (60 * 1000)) / 1000);
        if (hours > 0) {
            text.append(String.format("%02d", hours)).append(":");
        }
        return text.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds)).toString();
    }

    /**
     * Returns true whenever there is an active, connected network; the Wi-Fi and mobile branches
     * give the same result as any other network type.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Cuts both values to whole seconds before dividing, so sub-second progress is lost. For
     * example, 90500 of 181000 ms gives 90/181*100 = 49.7, which is truncated to 49.
     */
    public static int percentage(long currentProgress, long duration) {
        Double percentage;
        double progress = (double) ((int) (currentProgress / 1000));
        double total = (double) ((int) (duration / 1000));
        percentage = (progress / total) * 100;
        return percentage.intValue();
    }

    // Position in milliseconds for a percentage of the duration, rounded down to whole seconds.
    public static int positionFromPercentage(int percent, int duration) {
        // For example, 50 percent of 125500 ms uses 125 whole seconds: 0.5*125 = 62.5 is cast to
        // 62, which returns 62000.
        return (int) (percent / 100.0 * (duration / 1000)) * 1000;
    }

    /**
     * A value that does not start with "http" is treated as a package id. The market: scheme is
     * tried first, and when no app handles it the web store page opens instead; a full URL opens
     * as given.
     */
    private static void openStoreLink(String storeLink, Activity activity, DialogInterface dialog, int which) {
        if (!storeLink.startsWith("http")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + storeLink)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + storeLink)));
            }
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
        }
    }

    /**
     * Builds a prompt in which Yes opens the store link and No only dismisses. It must run on the
     * UI thread, which is why showRemoteMessage posts it through runOnUiThread.
     */
    private static void showMessageDialog(Activity activity, String message, String storeLink) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", (dialog2, which) -> openStoreLink(storeLink, activity, dialog2, which));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", (dialog1, which) -> dialog1.dismiss());
        dialog.show();
    }

    /**
     * Runs on the worker thread started by fetchRemoteMessage because it reads a remote text file.
     * Line one is the message, line two the store link, and an optional line three a version.
     * Fewer than two lines leaves the message empty, and then nothing is shown.
     */
    private static void showRemoteMessage(Activity activity) {
        String message = "";
        String storeLink = "";
        try {
            String url = "https://app-data.example/Data/Education/" + activity.getPackageName() + ".msg";
            String text = NetUtils.readUrl(new URL(url), "UTF-8");
            String[] lines = text.split("\n");
            if (lines.length > 1) {
                message = lines[0];
                storeLink = lines[1];
            }
            if (lines.length > 2) {
                String version = lines[2];
                String currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                // When the installed version is at or above line three, the notice is skipped. For
                // example, installed 1.4 (104) against 1.3 (103) returns here, while against 1.5
                // the dialog is shown.
                if (versionToNumber(currentVersion) >= versionToNumber(version)) {
                    return;
                }
            }
        } catch (Exception e) {
            // A failure after the first two lines were read, such as an unparsable version, still
            // leaves the message set, so the dialog appears anyway.
            e.printStackTrace();
        }

        if (!message.isEmpty()) {
            // Copied into new locals because the lambda needs effectively final variables, and
            // message was reassigned above.
            String dmessage = message;
            String dstoreLink = storeLink;
            activity.runOnUiThread(() -> showMessageDialog(activity, dmessage, dstoreLink));
        }
    }

    /**
     * Acknowledgement callback passed by handlePurchase; the result is ignored.
     */
    private static void onAcknowledged(d billingResult) {
    }

    // Converts a dotted version string into a number that can be compared.
    private static long versionToNumber(String version) {
        // Splits at the last dot and recurses on the left part, so each component takes two
        // decimal places: "1.2.3" becomes (1*100+2)*100+3 = 10203. Components are expected to stay
        // below 100. A non-numeric part throws NumberFormatException, which every caller catches.
        String text = version.trim();
        if (text.contains(".")) {
            int position = text.lastIndexOf(".");
            return (versionToNumber(text.substring(0, position)) * 100) + versionToNumber(text.substring(position + 1));
        }
        return Long.valueOf(text);
    }

    public static String cleanHtml(String input) {
        // The first pass strips every tag except br, p and li and pretty-prints the rest. The
        // second pass removes those remaining tags too and leaves only text.
        String text = Jsoup.clean(input, "", Safelist.none().addTags("br", "p", "li"), new Document.OutputSettings().prettyPrint(true));
        return Jsoup.clean(text, "", Safelist.none(), new Document.OutputSettings().prettyPrint(false));
    }

    public static boolean containsIgnoreCase(String input, String searchString) {
        if (isBlank(input)) {
            return false;
        }

        if (isBlank(searchString)) {
            return false;
        }

        final int length = searchString.length();
        if (length == 0)
            return true;

        final char firstLo = Character.toLowerCase(searchString.charAt(0));
        final char firstUp = Character.toUpperCase(searchString.charAt(0));

        // Blank input or a blank search has already returned false. The loop walks start positions
        // from the last possible one down to 0. It skips any position whose character matches
        // neither case of the search's first letter, and calls regionMatches (ignoring case) only
        // on the rest. For example, "Hello World" with "world" starts at 6, where 'W' matches and
        // the region matches.
        for (int i = input.length() - length; i >= 0; i--) {
            final char ch = input.charAt(i);
            if (ch != firstLo && ch != firstUp)
                continue;
            if (input.regionMatches(true, i, searchString, 0, length))
                return true;
        }
        return false;
    }

    /**
     * Null counts as blank, and so does a string of only whitespace after trim.
     */
    public static boolean isBlank(String input) {
        if (input == null) {
            return true;
        } else {
            return input.trim().isEmpty();
        }
    }

    /**
     * The search is split with String.split, so the delimiter is a regular expression and "|" or
     * "." must be escaped. It returns true as soon as one part occurs, ignoring case; for example,
     * "Basic Algebra" with "geo,alg" and "," matches on "alg". Blank parts never match.
     */
    public static boolean containsAnyPart(String input, String searchString, String delimiter) {
        if (isBlank(input)) {
            return false;
        }

        if (isBlank(searchString)) {
            return false;
        }

        String[] parts = searchString.split(delimiter);
        for (String part : parts) {
            if (containsIgnoreCase(input, part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requires the view to already have layout params, usually from being added to a parent.
     * setLayoutParams is called again so the new size triggers a layout pass.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Joins a link to base according to how the link starts. A null or blank url gives "", and an
     * absolute http or https link comes back trimmed.
     */
    public static String resolveUrl(String base, String url) {
        if (url != null && !url.trim().isEmpty()) {
            String text = url.trim();
            if (text.startsWith("http")) {
                return text;
            }
            if (text.startsWith("../")) {
                text = text.substring(2);
            }
            if (text.startsWith("//")) {
                if (base.startsWith("https")) {
                    return "https:" + text;
                }
                return "http:" + text;
            }
            if (text.startsWith("/")) {
                if (base.endsWith("/")) {
                    base = base.substring(0, base.length() - 1);
                }
                return base + text;
            }
            if (text.startsWith("?")) {
                String removedParams = base.replaceAll("\\?.*", "");
                return removedParams + text;
            }
            // Any other link is appended with exactly one slash between it and base.
            if (base.endsWith("/")) {
                return base + text;
            }
            return base + "/" + text;
        }
        return "";
    }

    /**
     * Falls back to SCREEN_ORIENTATION_SENSOR when nothing was saved, and uses the same store and
     * key as saveScreenOrientation.
     */
    public static int getScreenOrientation(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        return pref.getInt("Screen-Orientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public static void saveScreenOrientation(Context context, int orientation) {
        SharedPreferences.Editor pref = context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE).edit();
        pref.putInt("Screen-Orientation", orientation);
        // apply writes asynchronously, so the value can be read at once in this process but
        // reaches disk later.
        pref.apply();
    }

    /**
     * Starts a low-priority background thread for the remote notice so the calling thread is not
     * blocked; showRemoteMessage posts the dialog back itself.
     */
    public void fetchRemoteMessage(Activity activity) {
        Thread t = new Thread(() -> showRemoteMessage(activity));
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * The indexes follow the order of getThemeNames, and values outside 0..10 fall back to
     * Default. It must be called before the activity inflates its views, because setTheme only
     * affects views created afterwards.
     */
    public static void applyTheme(Context context, int theme) {
        switch (theme) {
            case 0:
                context.setTheme(R.style.Default);
                break;
            case 1:
                context.setTheme(R.style.Simple);
                break;
            case 2:
                context.setTheme(R.style.Ocean);
                break;
            case 3:
                context.setTheme(R.style.Sunrise);
                break;
            case 4:
                context.setTheme(R.style.Snow);
                break;
            case 5:
                context.setTheme(R.style.Forest);
                break;
            case 6:
                context.setTheme(R.style.Grass);
                break;
            case 7:
                context.setTheme(R.style.Lavender);
                break;
            case 8:
                context.setTheme(R.style.Paradise);
                break;
            case 9:
                context.setTheme(R.style.Summer);
                break;
            case 10:
                context.setTheme(R.style.Autumn);
                break;
            default:
                context.setTheme(R.style.Default);
                break;
        }
    }

    /**
     * Returns the index saved by saveTheme, or 0 (Default) when none was saved, ready to pass to
     * applyTheme.
     */
    public int getSavedTheme(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        return pref.getInt("SETTING_THEME", 0);
    }

    public void saveTheme(Context context, int theme) {
        SharedPreferences.Editor pref = context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE).edit();
        pref.putInt("SETTING_THEME", theme);
        pref.apply();
    }

    /**
     * Display names in the index order applyTheme uses, so a picker's selected position can be
     * saved directly.
     */
    public static String[] getThemeNames(Context context) {
        return new String[]{
                "Default",
                "Simple",
                "Ocean",
                "Sunrise",
                "Snow",
                "Forest",
                "Grass",
                "Lavender",
                "Paradise",
                "Summer",
                "Autumn",
        };
    }

    /**
     * Listener for the client built in initBilling. Only a result whose a() is 0 with a non-null
     * list is processed, and each purchase goes through handlePurchase.
     */
    private void onPurchasesUpdated(d billingResult, List<Purchase> purchases) {
        if (billingResult.a() == 0) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    /**
     * Builds a new client for each purchase attempt, calling b() on any previous one first. Its
     * listener reports the outcome to the user. Inside the callbacks below, the steps run in
     * order: connect, query the "removeads" in-app details, then launch the purchase screen.
     */
    public void startPurchase(Activity activity) {
        ql0 purchasesUpdatedListener = (billingResult, purchases) -> showPurchaseResult(activity, billingResult, purchases);
        if (billingClient != null) {
            billingClient.b();
        }
        billingClient = a.e(activity).c(purchasesUpdatedListener).b().a();
        billingClient.j(new x4() {
            @Override
            public void a(@NonNull d billingResult) {
                // Only a result whose a() is 0 goes on; any other value ends the attempt without a
                // message.
                if (billingResult.a() == 0) {
                    List<String> skuList = new ArrayList<>();
                    skuList.add("removeads");
                    e.a params = e.c();
                    params.b(skuList).c("inapp");
                    // The details come back asynchronously and go to launchPurchaseFlow.
                    billingClient.i(params.a(), (skuResult, skuDetails) -> launchPurchaseFlow(activity, skuResult, skuDetails));
                }
            }

            private void launchPurchaseFlow(Activity activity, d billingResult, List<SkuDetails> skuDetailsList) {
                // With no details there is nothing to offer, so it returns without telling the
                // user; only the first entry is ever offered.
                if (skuDetailsList == null || skuDetailsList.size() == 0) {
                    return;
                }

                c billingFlowParams =
                        c.b().b(skuDetailsList.get(0)).a();
                billingClient.d(activity, billingFlowParams);
            }

            private static void dismissConnectionError(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

            @Override
            public void b() {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                android.app.AlertDialog dialog = builder.create();
                dialog.setMessage("Can't connect to Google Play service. Please check your internet & try again!");
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", (dialog1, which) -> dismissConnectionError(dialog1, which));
                dialog.show();
            }
        });
    }

    /**
     * When the purchase succeeds and the list is present, each purchase is recorded and the user
     * is thanked. A result of 0 with a null list does not count as success, and because 0 is not 1
     * it shows the failure dialog.
     */
    private void showPurchaseResult(Activity activity, d billingResult, List<Purchase> purchases) {
        if (billingResult.a() == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            android.app.AlertDialog dialog = builder.create();
            dialog.setMessage("You have bought the \"RemoveAds\". Excellent choice!");
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Ok", (dialog1, which) -> dialog1.dismiss());
            dialog.show();
        } else if (billingResult.a() != 1) {
            // Response code 1 means the user cancelled, which needs no message.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
            android.app.AlertDialog dialog = builder.create();
            dialog.setMessage("Failed to purchase the \"RemoveAds\".");
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", (dialog1, which) -> dialog1.dismiss());
            dialog.show();
        }
    }

    /**
     * Does nothing while billingClient is null. A purchase qualifies when its e() list holds
     * "removeads" and its b() is 1. Ads are then switched off in memory and the flag is saved,
     * before c() is sent through the client's a() call when f() is false.
     */
    private void handlePurchase(Purchase purchase) {
        if (billingClient == null) {
            return;
        }

        if (purchase.e().contains("removeads")) {
            if (purchase.b() == 1) {
                AdManager.adsRemoved = true;
                SharedPreferences.Editor pref = MyApplication.getAppContext().getSharedPreferences("removeads", Context.MODE_PRIVATE).edit();
                pref.putBoolean("removeads", true);
                pref.apply();
                if (!purchase.f()) {
                    r0 acknowledgePurchaseParams = r0.b()
                            .b(purchase.c())
                            .a();
                    billingClient.a(acknowledgePurchaseParams, AppManager::onAcknowledged);
                }
            }
        }
    }

    /**
     * Makes blocking network calls, so it must run off the main thread. It first compares the
     * installed versionName with the version scraped from the store page. If that comparison
     * failed or came out false, it tries a remote text file instead. Passing saves ValidData as
     * true, but failing never clears an earlier true.
     */
    public boolean checkValidData(Context context) {
        boolean result = false;
        SharedPreferences pref = context.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        try {
            String myLiveVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + context.getPackageName() + "&hl=en")
                    .userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36")
                    .timeout(10000)
                    .referrer("http://www.google.com")
                    .get();

            String html = doc.outerHtml();
            // The store version is the next quoted string after the last "privacy-policy.html\""
            // marker, which is 20 characters long, so the search starts just after it. If the page
            // layout changes, this throws or picks up another string, and the fallback below
            // decides.
            int startPos = html.lastIndexOf("privacy-policy.html\"");
            int firstPos = html.indexOf("\"", startPos + 20) + 1;
            int lastPos = html.indexOf("\"", firstPos + 1);
            String storeVersion = html.substring(firstPos, lastPos);
            // True when the installed version is at or below the store version; for example, 2.1
            // (201) against 2.3 (203) passes.
            result = versionToNumber(myLiveVersion) <= versionToNumber(storeVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!result) {
            try {
                String myLiveVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (myLiveVersion.split("\\.").length > 3) {
                    return true;
                } else {
                    String url = "https://app-data.example/Data/Android/" + context.getPackageName() + ".tvt";
                    String storeVersion = Jsoup.connect(url)
                            .ignoreContentType(true)
                            .timeout(10000)
                            .execute().body();
                    result = versionToNumber(myLiveVersion) <= versionToNumber(storeVersion);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (result) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putBoolean("ValidData", true);
            ed.apply();
        }
        return result;
    }

    public int resolveThemeColor(Context context, int id) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, references are followed, so data holds the final color
        // value rather than a resource id.
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.data;
    }

    public String resolveThemeColorHex(Context context, int id) {
        int color = resolveThemeColor(context, id);
        // Drops the first two hex digits, which are the alpha byte of an opaque color: 0xFF3366CC
        // gives "ff3366cc" and then "3366cc".
        return Integer.toHexString(color).substring(2);
    }

    /**
     * Null gives "". String.split drops trailing empty strings, so "a/b/" gives "b" and
     * "a/b/c.mp4" gives "c.mp4".
     */
    public static String lastPathSegment(String path) {
        if (path == null) {
            return "";
        }
        String[] parts = path.split("/");
        return parts[parts.length - 1];
    }

    /**
     * Html.fromHtml collapses whitespace and line breaks. So br tags (in any case), opening p tags
     * and raw newlines are first swapped for a placeholder, then turned back into newlines after
     * conversion. Runs of two or more line breaks become one, so paragraphs end up separated by a
     * single newline.
     */
    public static String htmlToText(String source) {
        String html = source.replaceAll("(?i)<br[^>]*>", "br2222nl");
        html = html.trim().replaceAll("<p[^>]*>", "br2222nl");
        html = html.trim().replaceAll("\n", "br2222nl");
        String text = Html.fromHtml(html).toString();
        text = text.replaceAll("br2222nl", "\n");
        text = text.replaceAll("(\r?\n){2,}", "\n");
        text = text.replaceAll("(\r?\n){2,}", "\n");
        return text;
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * Connects a client at startup. On success it stores the "removeads" details in skuDetailsList
     * and re-reads existing in-app purchases, so an earlier removal is restored through
     * handlePurchase. The b() callback sets billingClient to null, and handlePurchase then ignores
     * purchases until startPurchase builds a new client.
     */
    public void initBilling(Context context) {
        ql0 purchasesUpdatedListener = this::onPurchasesUpdated;
        try {
            billingClient = a.e(context).c(purchasesUpdatedListener).b().a();

            billingClient.j(new x4() {

                @Override
                public void b() {
                    billingClient = null;
                }

                @Override
                public void a(@NonNull d billingResult) {
                    if (billingResult.a() == 0) {
                        List<String> skuList = new ArrayList<>();
                        skuList.add("removeads");
                        e.a params = e.c();
                        params.b(skuList).c("inapp");
                        billingClient.i(params.a(), this::onSkuDetailsReceived);
                        billingClient.h("inapp", this::onPurchasesReceived);
                    }
                }

                private void onSkuDetailsReceived(d billingResult, List<SkuDetails> skuDetailsList) {
                    // Stores the answer for other code without checking the result code.
                    AppManager.this.skuDetailsList = skuDetailsList;
                }

                private void onPurchasesReceived(d billingResult, List<Purchase> purchases) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The flag picks which side is returned: true gives codes such as "af", false gives display
     * names such as "Afrikaans". Each object holds one pair, read through keys().next(). Both
     * lists keep the same order, so an index maps a name to its code.
     */
    public List<String> getLanguages(boolean languageNamesOnly) {
        List<String> languages = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray("[{\"af\":\"Afrikaans\"},{\"sq\":\"Albanian\"},{\"am\":\"Amharic\"},{\"ar\":\"Arabic\"},{\"hy\":\"Armenian\"},{\"az\":\"Azerbaijani\"},{\"eu\":\"Basque\"},{\"be\":\"Belarusian\"},{\"bn\":\"Bengali\"},{\"bs\":\"Bosnian\"},{\"bg\":\"Bulgarian\"},{\"ca\":\"Catalan\"},{\"ceb\":\"Cebuano\"},{\"ny\":\"Chichewa\"},{\"zh-CN\":\"Chinese\"},{\"co\":\"Corsican\"},{\"hr\":\"Croatian\"},{\"cs\":\"Czech\"},{\"da\":\"Danish\"},{\"nl\":\"Dutch\"},{\"en\":\"English\"},{\"eo\":\"Esperanto\"},{\"et\":\"Estonian\"},{\"tl\":\"Filipino\"},{\"fi\":\"Finnish\"},{\"fr\":\"French\"},{\"fy\":\"Frisian\"},{\"gl\":\"Galician\"},{\"ka\":\"Georgian\"},{\"de\":\"German\"},{\"el\":\"Greek\"},{\"gu\":\"Gujarati\"},{\"ht\":\"Haitian Creole\"},{\"ha\":\"Hausa\"},{\"haw\":\"Hawaiian\"},{\"iw\":\"Hebrew\"},{\"hi\":\"Hindi\"},{\"hmn\":\"Hmong\"},{\"hu\":\"Hungarian\"},{\"is\":\"Icelandic\"},{\"ig\":\"Igbo\"},{\"id\":\"Indonesian\"},{\"ga\":\"Irish\"},{\"it\":\"Italian\"},{\"ja\":\"Japanese\"},{\"jw\":\"Javanese\"},{\"kn\":\"Kannada\"},{\"kk\":\"Kazakh\"},{\"km\":\"Khmer\"},{\"rw\":\"Kinyarwanda\"},{\"ko\":\"Korean\"},{\"ku\":\"Kurdish (Kurmanji)\"},{\"ky\":\"Kyrgyz\"},{\"lo\":\"Lao\"},{\"la\":\"Latin\"},{\"lv\":\"Latvian\"},{\"lt\":\"Lithuanian\"},{\"lb\":\"Luxembourgish\"},{\"mk\":\"Macedonian\"},{\"mg\":\"Malagasy\"},{\"ms\":\"Malay\"},{\"ml\":\"Malayalam\"},{\"mt\":\"Maltese\"},{\"mi\":\"Maori\"},{\"mr\":\"Marathi\"},{\"mn\":\"Mongolian\"},{\"my\":\"Myanmar (Burmese)\"},{\"ne\":\"Nepali\"},{\"no\":\"Norwegian\"},{\"or\":\"Odia (Oriya)\"},{\"ps\":\"Pashto\"},{\"fa\":\"Persian\"},{\"pl\":\"Polish\"},{\"pt\":\"Portuguese\"},{\"pa\":\"Punjabi\"},{\"ro\":\"Romanian\"},{\"ru\":\"Russian\"},{\"sm\":\"Samoan\"},{\"gd\":\"Scots Gaelic\"},{\"sr\":\"Serbian\"},{\"st\":\"Sesotho\"},{\"sn\":\"Shona\"},{\"sd\":\"Sindhi\"},{\"si\":\"Sinhala\"},{\"sk\":\"Slovak\"},{\"sl\":\"Slovenian\"},{\"so\":\"Somali\"},{\"es\":\"Spanish\"},{\"su\":\"Sundanese\"},{\"sw\":\"Swahili\"},{\"sv\":\"Swedish\"},{\"tg\":\"Tajik\"},{\"ta\":\"Tamil\"},{\"tt\":\"Tatar\"},{\"te\":\"Telugu\"},{\"th\":\"Thai\"},{\"tr\":\"Turkish\"},{\"tk\":\"Turkmen\"},{\"uk\":\"Ukrainian\"},{\"ur\":\"Urdu\"},{\"ug\":\"Uyghur\"},{\"uz\":\"Uzbek\"},{\"vi\":\"Vietnamese\"},{\"cy\":\"Welsh\"},{\"xh\":\"Xhosa\"},{\"yi\":\"Yiddish\"},{\"yo\":\"Yoruba\"},{\"zu\":\"Zulu\"}]");
            for (int j = 0; j < ja.length(); j++) {
                JSONObject jo = ja.getJSONObject(j);
                String str = jo.keys().next();
                if (languageNamesOnly) {
                    languages.add(str);
                } else {
                    languages.add(jo.getString(str));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return languages;
    }

    /**
     * Checks a per-language JSON cache file at <storage path>/<lang>.store, which maps source text
     * to its translation, and returns a hit at once. Otherwise it loads a translation page with
     * English fixed as the source language, takes the result text and adds it to the cache.
     * Returns "" when nothing was found.
     */
    public String translate(Activity activity, String source, String lang) {
        String result = "";
        File cache = new File(FileUtils.getStoragePath() + '/' + lang + ".store");
        JSONObject jo = new JSONObject();
        try {
            String str = FileUtils.readFileToString(cache, "UTF-8");
            // A missing or invalid cache file leaves jo empty, and the lookup falls through to the
            // network.
            jo = new JSONObject(str);
            if (jo.has(source)) {
                return jo.getString(source);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            String url = String.format("https://translate.google.com/#view=home&op=translate&sl=en&tl=%s&text=%s", lang, Uri.encode(source));
            HtmlSource s = new HtmlSource(activity, url);
            Element el = s.getElement("result-shield-container;aJIq1d DSmisd", "", "");
            // Prefers the result container's HTML, flattened by cleanHtml; otherwise it reads the
            // data-text attribute of the other element. A missing element throws and is caught,
            // which leaves result empty.
            if (el.getElementsByClass("result-shield-container").size() > 0) {
                result = AppManager.cleanHtml(el.getElementsByClass("result-shield-container").first().html());
            } else {
                result = el.getElementsByClass("aJIq1d DSmisd").first().attr("data-text").trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only non-blank results are cached, so a failed lookup is tried again on the next call.
        // The whole object is written back and replaces the file.
        if (!AppManager.isBlank(result)) {
            try {
                jo.put(source, result);
                FileUtils.writeStringToFile(cache, jo.toString(), "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
