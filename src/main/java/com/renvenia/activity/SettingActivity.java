/*
 * Settings screen built as a ListView of SettingItem rows. Each row's iconRes both picks its icon
 * and identifies it, and 0 marks a divider. onCreate fills the rows in a fixed order, and
 * onItemClick, onClearConfirmed and onResume rely on it: index 2 is the storage row and index 4
 * the Remove Ads row. SettingAdapter turns the orientation row into a segmented radio group and
 * the theme row into a spinner; both save the choice through AppManager and apply it at once. The
 * storage row clears AppManager.savePath after confirmation and then shows the new size.
 */
package com.renvenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.renvenia.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.renvenia.segmented.SegmentedRadioGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.lessons.AdManager;
import app.lessons.AppManager;
import app.lessons.FileUtils;
import app.lessons.TouchFeedbackListener;

@SuppressLint("Range")
public class SettingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set theme
        int theme = AppManager.getInstance().getSavedTheme(this);
        AppManager.applyTheme(this, theme);

        // layout
        setContentView(R.layout.setting_activity);

        // rotate
        setRequestedOrientation(AppManager.getScreenOrientation(this));

        // views
        activity = this;
        // activity is assigned just above because SettingAdapter's theme row reads it.
        initViews();

        // data
        SharedPreferences preferences = this.getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
        // Last known price, saved on an earlier run; the stored default is shown until a match is
        // found below.
        String removeAdsPrice = preferences.getString("removeads", "$4.5");
        if (!AdManager.adsRemoved && AppManager.getInstance().skuDetailsList != null) {

            for (SkuDetails skuDetails : AppManager.getInstance().skuDetailsList) {

                // The value from i() is compared with "removeads", and on a match the value from
                // f() is saved and shown. The loop runs only while ads are not removed and
                // skuDetailsList has been loaded.
                final String sku = skuDetails.i();
                final String price = skuDetails.f();

                if (sku.equals("removeads")) {

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("removeads", price);
                    editor.apply();

                    removeAdsPrice = price;

                }

            }

        }

        // storage used
        File dir = new File(AppManager.savePath);
        // A missing directory counts as 0 bytes.
        long size = dir.exists() ? FileUtils.getFolderSize(dir) : 0;
        String formattedSize = FileUtils.formatSize(size);

        // data
        items.add(new SettingItem(R.drawable.orientation, "Screen orientation",
                ""));
        // Row order matters: 0 orientation, 1 theme, 2 storage, 3 divider, 4 Remove Ads. Dividers
        // at 5 and 9 separate rate, share and more apps from email and version.
        items.add(new SettingItem(R.drawable.theme, "Change theme", ""));
        items.add(new SettingItem(R.drawable.storage, "Storage used", formattedSize));
        items.add(new SettingItem(0, "", ""));
        // The Remove Ads row shows a check mark once ads are removed, otherwise the price.
        if (AdManager.adsRemoved) {
            items.add(new SettingItem(R.drawable.money,
                    "Remove Ads", "\u2714"));
        } else {
            items.add(new SettingItem(R.drawable.money,
                    "Remove Ads", removeAdsPrice));
        }
        items.add(new SettingItem(0, "", ""));
        items.add(new SettingItem(R.drawable.rate, "Rate/review app",
                ""));
        items.add(new SettingItem(R.drawable.share, "Share app",
                ""));
        items.add(new SettingItem(R.drawable.more, "More apps ...",
                ""));
        items.add(new SettingItem(0, "", ""));
        items.add(new SettingItem(R.drawable.mail, "Email support",
                ""));
        items.add(new SettingItem(R.drawable.version, "Version", "1.5.1"));

        // init adapter
        adapter = new SettingAdapter(this, R.layout.setting_item, items);
        settingsList.setAdapter(adapter);

        // Only enabled rows reach onItemClick, so dividers never do.
        settingsList.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Dispatches on the tapped row's iconRes, with each check independent. Rows with no matching
     * branch, such as orientation, theme and version, do nothing here.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (items.get(position).iconRes == R.drawable.storage) {
            showClearDialog();
        }

        if (items.get(position).iconRes == R.drawable.rate) {
            // Tries the store app's market: URI first and falls back to the web listing when no
            // activity can handle it.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id="
                                + getPackageName())));
            }
        }

        // share
        if (items.get(position).iconRes == R.drawable.share) {
            // Shares a plain-text store link through the system chooser.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getResources()
                    .getString(R.string.app_name));
            String sAux = "https://play.google.com/store/apps/details?id="
                    + getPackageName();
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Share..."));
        }

        if (items.get(position).iconRes == R.drawable.more) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://more-apps.example/get_moreapp.php?package="
                            + getPackageName())));
        }

        if (items.get(position).iconRes == R.drawable.money) {
            if (!AdManager.adsRemoved) {
                // The purchase starts only while ads are still shown; onResume updates the row
                // once AdManager.adsRemoved turns true.
                AppManager.getInstance().startPurchase(activity);
            }
        }

        // email
        if (items.get(position).iconRes == R.drawable.mail) {
            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
            Intent emailIntent = new Intent(
                    Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                    "support@app-support.example", null));
            emailIntent
                    .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        }
    }

    /**
     * Takes a View so it can serve as a click handler; closes the screen.
     */
    public void finish(View view) {

        this.finish();

    }

    public void showClearDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(
                SettingActivity.this).create();

        final String YES = "Yes";
        final String NO = "No";
        alertDialog.setMessage("Do you want delete all data?");
        // Yes clears the data; No only dismisses the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, YES,
                this::onClearConfirmed);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, NO,
                SettingActivity::dismissDialog);
        alertDialog.show();
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {

        final File file = new File(AppManager.savePath);

        // A failed clean is only logged. The size below is measured either way, so a partial clean
        // shows what remains.
        try {
            FileUtils.cleanDirectory(file);
        } catch (Exception ex) {
            Log.e("cleanDirectory", ex.getMessage());
            ex.printStackTrace();
        }

        long size = file.exists() ? FileUtils.getFolderSize(file) : 0;
        String formattedSize = FileUtils.formatSize(size);

        // update the "Storage used" row
        items.get(2).value = formattedSize;
        // Redraws the rows so the new size appears in the storage row.
        adapter.notifyDataSetChanged();

    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void initViews() {

        settingsList = findViewById(R.id.settingsList);
        backButton = findViewById(R.id.backButton);

        backButton.setOnTouchListener(new TouchFeedbackListener());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Picks up a purchase that completed while this screen was in the background; index 4 is
        // the Remove Ads row.
        if (AdManager.adsRemoved && !items.get(4).value.equalsIgnoreCase("\u2714")) {
            items.get(4).value = "\u2714";
            adapter.notifyDataSetChanged();
        }

    }

    ListView settingsList;
    ImageButton backButton;

    ArrayList<SettingItem> items = new ArrayList<SettingItem>();
    SettingAdapter adapter;
    Activity activity;

    /**
     * Builds a fresh row on every getView call without reusing convertView, so each row's
     * visibility, size and listeners are set from scratch.
     */
    private class SettingAdapter extends ArrayAdapter<SettingItem> {
        private Context context;
        private int layoutId;
        private List<SettingItem> items;

        public SettingAdapter(Context context, int layoutResourceId,
                              List<SettingItem> data) {

            super(context, layoutResourceId, data);

            this.items = data;
            this.layoutId = layoutResourceId;
            this.context = context;
        }

        // change orientation
        private void onOrientationChanged(RadioGroup group, int checkedId) {

            // Maps the checked button to a saved orientation: btnLandScape to sensor landscape,
            // btnReverseLandscape to sensor portrait, and btnNSensor to full sensor. It then
            // applies the choice to this screen at once.
            if (checkedId == R.id.btnLandScape) {

                AppManager.saveScreenOrientation(SettingActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            } else if (checkedId == R.id.btnReverseLandscape) {

                AppManager.saveScreenOrientation(SettingActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

            } else if (checkedId == R.id.btnNSensor) {

                AppManager.saveScreenOrientation(SettingActivity.this, ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            }

            SettingActivity.this.setRequestedOrientation(AppManager.getScreenOrientation(SettingActivity.this));

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            View row = inflater.inflate(layoutId, parent, false);

            final SettingItem item = items.get(position);
            ImageView imgIcon = row.findViewById(R.id.imgSetting);
            TextView txtTitle = row.findViewById(R.id.txtSettingTitle);
            TextView txtValue = row.findViewById(R.id.txtSettingValue);
            Spinner spinner = row.findViewById(R.id.spinner);
            SegmentedRadioGroup segmentedRadioGroup = row.findViewById(R.id.choicegroup);

            imgIcon.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.VISIBLE);
            txtValue.setVisibility(View.VISIBLE);
            // The spinner is hidden by default and shown only for the theme row.
            spinner.setVisibility(View.INVISIBLE);

            // separator row
            if (item.iconRes == 0) {

                // Dividers are shrunk to a height of 40 pixels and lose their icon and texts.
                ViewGroup.LayoutParams layoutParams = row
                        .getLayoutParams();
                layoutParams.height = 40;
                row.setLayoutParams(layoutParams);
                row.setBackgroundResource(R.drawable.setting_group_bg);
                imgIcon.setVisibility(View.GONE);
                txtTitle.setVisibility(View.GONE);
                txtValue.setVisibility(View.GONE);

            } else {

                imgIcon.setImageResource(item.iconRes);
                txtTitle.setText(item.title);
                txtValue.setText(item.value);

            }

            // rotate screen
            segmentedRadioGroup.setVisibility(View.INVISIBLE);
            if (item.iconRes == R.drawable.orientation) {

                // Mirrors the mapping in onOrientationChanged; any other saved value checks
                // btnNSensor.
                switch (AppManager.getScreenOrientation(SettingActivity.this)) {
                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                        segmentedRadioGroup.check(R.id.btnLandScape);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                        segmentedRadioGroup.check(R.id.btnReverseLandscape);
                        break;
                    default:
                        segmentedRadioGroup.check(R.id.btnNSensor);
                        break;
                }

                segmentedRadioGroup.setVisibility(View.VISIBLE);
                // The listener is attached after check(), so marking the current value while
                // binding does not save it again.
                segmentedRadioGroup.setOnCheckedChangeListener(this::onOrientationChanged);

            }

            // theme
            else if (item.iconRes == R.drawable.theme) {

                txtValue.setVisibility(View.INVISIBLE);
                spinner.setVisibility(View.VISIBLE);
                // The listener is cleared before the adapter and selection are set, and
                // setSelection runs without animation.
                spinner.setOnItemSelectedListener(null);
                String[] arraySpinner = AppManager.getThemeNames(activity);
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_cell,
                        arraySpinner);
                spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(spinnerAdapter);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
                // Keeps the title to the left of the spinner so the two do not overlap.
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.spinner);

                // The spinner position equals the theme index, so getThemeNames must list themes
                // in that index order.
                spinner.setSelection(AppManager.getInstance().getSavedTheme(activity), false);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                        // animation
                        YoYo.with(Techniques.Shake)
                                .duration(500)
                                .playOn(view);

                        // The spinner may also report its initial selection; comparing with the
                        // saved theme means only a real change is saved. Starting MainActivity and
                        // calling finishAffinity then closes this screen and the ones below it, so
                        // each is recreated with the new theme.
                        if (AppManager.getInstance().getSavedTheme(activity) != position) {
                            AppManager.getInstance().saveTheme(activity, position);
                            // refresh
                            Intent i = new Intent(activity, MainActivity.class);
                            activity.startActivity(i);
                            activity.finishAffinity();
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }

            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            // Divider rows (iconRes 0) are disabled, so they cannot be clicked.
            return items.get(position).iconRes != 0;
        }
    }

    /**
     * One settings row. onClearConfirmed and onResume change value in place, and an iconRes of 0
     * marks a divider.
     */
    public class SettingItem {
        public String title;
        public String value;
        public int iconRes;

        public SettingItem(int icon, String title, String value) {
            this.iconRes = icon;
            this.title = title;
            this.value = value;
        }
    }
}
