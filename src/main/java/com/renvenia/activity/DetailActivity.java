/*
 * Shows one lesson as themed HTML in a WebView, together with an ExoPlayer audio bar for audio
 * modes, an optional essay picker, translation and a lesson list. Lesson data first arrives
 * through Intent extras. Later lessons are read from the shared AppManager.database on a
 * background thread, and every view change is posted back with runOnUiThread. The "mode-subMode"
 * pair taken from the KeyStore extra decides the layout and the SQL used: mode 1 is text only, and
 * mode 1 with subMode 4 groups several essay texts under one entry. Shared preferences in
 * "MyLessonsFile" keep speed, zoom, favourites, auto-next and the last-viewed lesson.
 */
package com.renvenia.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvenia.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import app.lessons.AdManager;
import app.lessons.AppManager;
import app.lessons.DatabaseHelper;
import app.lessons.ItemClickListener;
import app.lessons.Lesson;
import app.lessons.LessonAdapter;
import app.lessons.SpacingItemDecoration;
import app.lessons.TouchFeedbackListener;

/**
 * Activity and player listener in one. It receives ExoPlayer state callbacks and drives the audio
 * controls, the sliding control panel and the WebView content for the lesson whose ID is in
 * currentId.
 */
@SuppressLint("Range")
public class DetailActivity extends AppCompatActivity implements Player.Listener {

	/**
	 * Static, so it is shared by every instance. onPause sets it and onResume clears it, and
	 * playMedia reads it to skip the interstitial while the activity is not in the foreground.
	 */
	private static boolean paused;
	private ExoPlayer player;
	private ArrayList<String> idList;
	private WebView webView;
	private ImageButton autoNextButton, translateButton, repeatButton, backButton, playPauseButton, previousButton,
			nextButton, favoriteButton, slowerButton, fasterButton;
	private LinearLayout audioLayout, slidePanel;
	private Spinner essaySpinner;
	/**
	 * contentArray holds the grouped essay texts split on "---". keyStore is the "mode-subMode"
	 * string, which is also used as a preference key.
	 */
	private String currentId, textColor, linkColor, title, content, note, keyStore, packName, contentArray[];
	private Dialog progressDialog;
	/**
	 * Parsed from keyStore. For example "1-4" gives mode 1 and subMode 4, the grouped-essay text
	 * layout, and any mode above 1 plays audio.
	 */
	private int mode, subMode;
	private SeekBar progressBar;
	private Context context;
	private Activity activity = this;

	// Called from the page's JavaScript when the text is tapped
	public class JavascriptBridge {
		private Context context;

		JavascriptBridge(Context c) {
			this.context = c;
		}

		/**
		 * Called by the page script on the JavaScript bridge thread, so the panel toggle is moved
		 * onto the UI thread before it touches views.
		 */
		@JavascriptInterface
		public void showOptions() {
			runOnUiThread(this::togglePanel);
		}

		/**
		 * Showing the panel restarts the auto-hide timer. Hiding it cancels any pending hide, so a
		 * stale timer cannot fire later.
		 */
		private void togglePanel() {
			if (!panelShown) {
				showPanel();
				handler.removeCallbacks(hideRunnable);
				handler.postDelayed(hideRunnable, hideDelay);
			} else {
				hidePanel();
				handler.removeCallbacks(hideRunnable);
			}
		}
	}

	private boolean repeat = false;
	private boolean autoNext = false;
	private Button listButton;
	private Handler handler = new Handler();
	/**
	 * Delay in milliseconds (10 s) before the control panel slides away on its own.
	 */
	private int hideDelay = 10000;
	/**
	 * Starts true because the panel is visible when the layout first appears. showPanel and
	 * hidePanel keep this flag in step with the animation target.
	 */
	private boolean panelShown = true;
	private Runnable hideRunnable = this::hidePanelDelayed;
	private TextView timeText, speedText;
	/**
	 * Playback snapshot saved into the instance state bundle and read back in onCreate.
	 * resetPlaybackState fills it with the ExoPlayer unset markers.
	 */
	private boolean playWhenReadyState = false;
	private int windowIndex = 0;
	private long position = 0L;
	/**
	 * Counts calls to playMedia. Starting at 1 means the first track plays without an interstitial
	 * and every second track after that shows one.
	 */
	private int playCount = 1;
	private float playbackSpeed = 1.0f;

	/**
	 * Sets up the whole screen in a fixed order. Theme before setContentView, the database before
	 * any query, and views before the extras are applied to them. Then it starts the first content
	 * load off the UI thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.applyTheme(this, AppManager.getInstance().getSavedTheme(this));
		setContentView(R.layout.activity_detail);
		restoreSavedState(savedInstanceState);
		setRequestedOrientation(AppManager.getScreenOrientation(this));
		AdManager.showActivityBanner(this);
		initViews();
		// Keeps the playback snapshot across recreation. A fresh start resets it to the unset
		// markers instead.
		if (savedInstanceState != null) {
			playWhenReadyState = savedInstanceState.getBoolean("auto_play");
			windowIndex = savedInstanceState.getInt("window");
			position = savedInstanceState.getLong("position");
		} else {
			resetPlaybackState();
		}
		Intent intent = getIntent();
		title = intent.getStringExtra("Title");
		content = intent.getStringExtra("Content");
		note = intent.getStringExtra("Note");
		currentId = intent.getStringExtra("ID");
		packName = intent.getStringExtra("PackName");
		keyStore = intent.getStringExtra("KeyStore");
		idList = intent.getStringArrayListExtra("ArrayID");
		// ArrContent and KeyStore must be present in the Intent, because both are split right
		// away. Content joined with "---" becomes one array entry per essay.
		contentArray = intent.getStringExtra("ArrContent").split("---");
		// keyStore must look like "<int>-<int>", or parsing the two parts fails.
		String[] modePair = keyStore.split("-");
		mode = Integer.parseInt(modePair[0]);
		subMode = Integer.parseInt(modePair[1]);
		// The loading dialog stays up until loadData posts dismissLoadingDialog at its end.
		progressDialog = ProgressDialog.show(this, "Loading data", "Please wait...");
		// Text-only lessons collapse the audio bar to zero size, so it takes no layout space.
		if (mode == 1) {
			audioLayout.setVisibility(View.INVISIBLE);
			AppManager.setViewSize(audioLayout, 0, 0);
		} else {
			audioLayout.setVisibility(View.VISIBLE);
		}
		// Grouped essays: one spinner entry per essay text
		if (subMode == 4 && mode == 1) {
			// The grouped-essay layout shows no note text. Each spinner entry "Essay #n" maps to
			// contentArray[n-1].
			note = "";
			String spinnerData[] = new String[contentArray.length];
			for (int i = 0; i < contentArray.length; i++) spinnerData[i] = "Essay #" + (i + 1);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerData);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			essaySpinner.setAdapter(adapter);
			essaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Picking an essay swaps content and redraws it on a new thread with
					// loadData(false), so the database is not queried again.
					content = contentArray[position];
					new Thread(this::loadEssay).start();
				}

				private void loadEssay() {
					loadData(false);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// Selecting entry 0 makes the listener fire, which performs the first load for grouped
			// essays.
			essaySpinner.setSelection(0);
		} else {
			essaySpinner.setVisibility(View.INVISIBLE);
			AppManager.setViewSize(essaySpinner, 0, 0);
			// Other layouts show the Intent content directly. loadData(false) still records the
			// view and starts audio when needed.
			new Thread(this::loadDataNoDialog).start();
		}
		// Starts the first auto-hide countdown for the control panel.
		handler.postDelayed(hideRunnable, hideDelay);
	}

	/**
	 * Looks up every control, reads theme colours as hex strings for the generated HTML, and
	 * registers the JavaScript bridge under the name the page script calls ("AndroidFunction"). It
	 * also restores the saved auto-next and speed settings.
	 */
	private void initViews() {
		context = this;
		audioLayout = findViewById(R.id.audio_layout);
		textColor = AppManager.getInstance().resolveThemeColorHex(this, R.attr.textPrimary);
		linkColor = AppManager.getInstance().resolveThemeColorHex(this, R.attr.textMuted);
		backButton = findViewById(R.id.backButton);
		playPauseButton = findViewById(R.id.playPauseButton);
		slowerButton = findViewById(R.id.slowerButton);
		fasterButton = findViewById(R.id.fasterButton);
		translateButton = findViewById(R.id.translateButton);
		favoriteButton = findViewById(R.id.favoriteButton);
		autoNextButton = findViewById(R.id.autoNextButton);
		repeatButton = findViewById(R.id.repeatButton);
		nextButton = findViewById(R.id.nextButton);
		previousButton = findViewById(R.id.previousButton);
		listButton = findViewById(R.id.listButton);
		timeText = findViewById(R.id.time);
		speedText = findViewById(R.id.speed);
		webView = findViewById(R.id.webView);
		progressBar = findViewById(R.id.progress);
		essaySpinner = findViewById(R.id.spinner);
		slidePanel = findViewById(R.id.slide_panel);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.addJavascriptInterface(new JavascriptBridge(this), "AndroidFunction");
		backButton.setOnTouchListener(new TouchFeedbackListener());
		playPauseButton.setOnTouchListener(new TouchFeedbackListener());
		slowerButton.setOnTouchListener(new TouchFeedbackListener());
		fasterButton.setOnTouchListener(new TouchFeedbackListener());
		translateButton.setOnTouchListener(new TouchFeedbackListener());
		repeatButton.setOnTouchListener(new TouchFeedbackListener());
		nextButton.setOnTouchListener(new TouchFeedbackListener());
		previousButton.setOnTouchListener(new TouchFeedbackListener());
		listButton.setOnTouchListener(new TouchFeedbackListener());
		listButton.setOnClickListener(this::onListButtonClicked);
		SharedPreferences sharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
		// Translation targets the saved language code. When that is "en", which is also the
		// default, the translate button is dimmed and disabled.
		if ("en".equals(sharedPreferences.getString("LanguageCode", "en"))) {
			translateButton.setEnabled(false);
			translateButton.setAlpha(0.5f);
		}
		// Auto-next defaults to on when nothing has been saved yet.
		autoNext = sharedPreferences.getBoolean("AutoNext", true);
		if (autoNext) autoNextButton.setSelected(true);
		else autoNextButton.setSelected(false);
		playbackSpeed = sharedPreferences.getFloat("AudioSpeed", 1.0f);
		String speedStr = String.format(Locale.ENGLISH, "%.1f", playbackSpeed) + "x";
		speedText.setText(speedStr);
		backButton.setOnClickListener(this::onBackButtonClicked);
		playPauseButton.setOnClickListener(this::togglePlay);
		slowerButton.setOnClickListener(v -> decreaseSpeed(sharedPreferences, v));
		fasterButton.setOnClickListener(v -> increaseSpeed(sharedPreferences, v));
		previousButton.setOnClickListener(this::onPreviousClicked);
		nextButton.setOnClickListener(this::onNextClicked);
		repeatButton.setOnClickListener(this::toggleRepeat);
		autoNextButton.setOnClickListener(v -> toggleAutoNext(sharedPreferences, v));
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the periodic progress updates while the user drags, so the thumb is not
				// pulled back to the playing position.
				handler.removeCallbacks(progressRunnable);
			}

			// On release, the 0–100 seek value is turned into a position through
			// AppManager.positionFromPercentage using the track duration. After the seek, the
			// update loop is restarted. Failures, such as a null player in text mode, are caught
			// and printed.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					handler.removeCallbacks(progressRunnable);
					int duration = (int) player.getDuration();
					int pos = AppManager.positionFromPercentage(seekBar.getProgress(), duration);
					player.seekTo(pos);
					scheduleProgressUpdate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		translateButton.setOnClickListener(this::onTranslateClicked);
	}

	private void onListButtonClicked(View view) {
		showListDialog();
	}

	private void onBackButtonClicked(View view) {
		onBackPressed();
	}

	private void onPreviousClicked(View view) {
		playPrevious();
	}

	private void onNextClicked(View view) {
		playNext();
	}

	/**
	 * Flips auto-next and saves the button's selected state, so the preference always matches what
	 * the button shows.
	 */
	private void toggleAutoNext(SharedPreferences sharedPreferences, View v) {
		autoNext = !autoNext;
		if (autoNext) autoNextButton.setSelected(true);
		else autoNextButton.setSelected(false);
		sharedPreferences.edit().putBoolean("AutoNext", autoNextButton.isSelected()).apply();
	}

	/**
	 * Pauses audio before translating. When the button was already selected, the untranslated
	 * title and content are redrawn instead of running a new translation.
	 */
	private void onTranslateClicked(View view) {
		if (player != null) {
			player.setPlayWhenReady(false);
			playPauseButton.setImageResource(R.drawable.play);
		}
		if (!translateButton.isSelected()) {
			translateButton.setSelected(true);
			new TranslateTask().execute();
		} else {
			translateButton.setSelected(false);
			showContent(title, content);
		}
	}

	/**
	 * Does nothing before the first track has created the player. The icon shows the action the
	 * next tap will take.
	 */
	private void togglePlay(View v) {
		if (player != null) {
			if (player.isPlaying()) {
				player.setPlayWhenReady(false);
				playPauseButton.setImageResource(R.drawable.play);
			} else {
				player.setPlayWhenReady(true);
				playPauseButton.setImageResource(R.drawable.pause);
			}
		}
	}

	/**
	 * Each tap lowers the speed by 0.1, but only while it is above 0.3. For example, 1.0 becomes
	 * 0.9 and the label reads "0.9x". The new value is saved under AudioSpeed and used for later
	 * tracks too.
	 */
	private void decreaseSpeed(SharedPreferences sharedPreferences, View view) {
		if (player != null) {
			if (playbackSpeed > 0.3f) {
				playbackSpeed -= 0.1f;
				player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
				String speed = String.format(Locale.ENGLISH, "%.1f", playbackSpeed) + "x";
				speedText.setText(speed);
				sharedPreferences.edit().putFloat("AudioSpeed", playbackSpeed).apply();
			}
		}
	}

	/**
	 * Each tap raises the speed by 0.1 while it is below 2.0, so 1.0 becomes 1.1. Float steps are
	 * shown rounded to one decimal.
	 */
	private void increaseSpeed(SharedPreferences sharedPreferences, View view) {
		if (player != null) {
			if (playbackSpeed < 2.0f) {
				playbackSpeed += 0.1f;
				player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
				String speed = String.format(Locale.ENGLISH, "%.1f", playbackSpeed) + "x";
				speedText.setText(speed);
				sharedPreferences.edit().putFloat("AudioSpeed", playbackSpeed).apply();
			}
		}
	}

	/**
	 * The flag is kept even with no player, and playMedia applies it to every new track.
	 */
	private void toggleRepeat(View v) {
		repeat = !repeat;
		if (repeat) {
			repeatButton.setSelected(true);
			if (player != null) player.setRepeatMode(Player.REPEAT_MODE_ONE);
		} else {
			repeatButton.setSelected(false);
			if (player != null) player.setRepeatMode(Player.REPEAT_MODE_OFF);
		}
	}

	/**
	 * Loading runs on a worker thread, so playback setup is posted to the UI thread where
	 * ExoPlayer is built and used here.
	 */
	private void playAudio(String path, boolean isLocal) {
		runOnUiThread(() -> playMedia(isLocal, path));
	}

	/**
	 * Reuses one ExoPlayer for all tracks. The first call builds it and registers this activity as
	 * listener; later calls stop the current item before the new one is set.
	 */
	private void playMedia(boolean isLocal, String path) {
		try {
			if (player == null) {
				player = new ExoPlayer.Builder(context).setMediaSourceFactory(new DefaultMediaSourceFactory(context)).build();
				player.addListener(DetailActivity.this);
			} else player.stop();
			// Local files need a file URI, while streamed notes are already URL strings.
			Uri uri = isLocal ? Uri.fromFile(new File(path)) : Uri.parse(path);
			// With playCount starting at 1, the ad runs on the 2nd, 4th, and later even calls. The
			// callbacks pause playback while the ad is shown and resume it when it closes.
			if (playCount % 2 == 0 && !paused) {
				AdManager.showInterstitial(this, new AdManager.AdCallback() {
					@Override
					public void onShown() {
						if (player != null) player.setPlayWhenReady(false);
					}

					@Override
					public void onClose() {
						if (player != null) player.setPlayWhenReady(true);
					}
				});
			}
			playCount++;
			MediaItem mediaItem = MediaItem.fromUri(uri);
			// Starts the new item at position 0 and prepares it. Repeat mode and speed are then
			// applied again because they are activity state, not per-item state.
			player.setMediaItem(mediaItem, 0);
			player.prepare();
			if (repeat) player.setRepeatMode(Player.REPEAT_MODE_ONE);
			else player.setRepeatMode(Player.REPEAT_MODE_OFF);
			player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
			playPauseButton.setImageResource(R.drawable.pause);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			player.setPlayWhenReady(true);
			scheduleProgressUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showErrorToast(String message) {
		runOnUiThread(() -> showLongToast(message));
	}

	private void showTitle(String title) {
		runOnUiThread(() -> showShortToast(title));
	}

	/**
	 * Runs on the UI thread after each load. It clears the translated state, puts the title on the
	 * list button and picks the favourite icon from the saved ID set.
	 */
	private void refreshFavoriteState() {
		translateButton.setSelected(false);
		listButton.setText(title);
		final SharedPreferences sharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
		final Set<String> set = sharedPreferences.getStringSet("Favorites", new HashSet<String>());
		if (set.contains(currentId)) favoriteButton.setImageResource(R.drawable.favorite);
		else favoriteButton.setImageResource(R.drawable.unfavorite);
	}

	/**
	 * JavaScript must be on for the body's onClick to reach the bridge. Text zoom defaults to 110
	 * percent when no value is saved.
	 */
	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		SharedPreferences sharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
		int zoom = sharedPreferences.getInt("TEXT_ZOOM", 110);
		webView.getSettings().setTextZoom(zoom);
	}

	private void dismissLoadingDialog() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	/**
	 * At the end of a track, auto-next moves on. Otherwise the track is rewound and paused, so the
	 * play button starts it over. While buffering, the buffered share is shown as the seek bar's
	 * secondary progress.
	 */
	@Override
	public void onPlaybackStateChanged(int playbackState) {
		try {
			if (playbackState == Player.STATE_ENDED) {
				playPauseButton.setImageResource(R.drawable.play);
				progressBar.setProgress(0);
				if (autoNext) playNext();
				else {
					player.seekTo(0);
					player.setPlayWhenReady(false);
				}
			}
			if (playbackState == Player.STATE_BUFFERING) {
				int percent = AppManager.percentage(player.getBufferedPosition(), player.getDuration());
				progressBar.setSecondaryProgress(percent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRepeatModeChanged(int repeatMode) {
	}

	/**
	 * Releases the player before the activity goes away. Nulling it also stops the progress loop
	 * at its next tick.
	 */
	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	private void showLongToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	private void showShortToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Safe to call more than once, because the player is set to null after release.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	private void resetSpinnerSelection() {
		essaySpinner.setSelection(0);
	}

	/**
	 * Posts one progress tick 500 ms from now. Each tick schedules the next one.
	 */
	public void scheduleProgressUpdate() {
		handler.postDelayed(progressRunnable, 500);
	}

	/**
	 * Updates the time label and the 0–100 bar every 500 ms while a player exists. At 100 the bar
	 * is reset, and the play icon is restored unless repeat-one mode is on.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (player != null) {
				long total = player.getDuration();
				long current = player.getCurrentPosition();
				timeText.setText(AppManager.formatDuration(current));
				int progress = AppManager.percentage(current, total);
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setProgress(0);
					if (player.getRepeatMode() == Player.REPEAT_MODE_OFF)
						playPauseButton.setImageResource(R.drawable.play);
				}
				handler.postDelayed(this, 500);
			}
		}
	};

	/**
	 * Slides the panel back to its laid-out position over 500 ms.
	 */
	private void showPanel() {
		try {
			ObjectAnimator.ofFloat(slidePanel, "translationX", 0f).setDuration(500).start();
			panelShown = true;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Target of the auto-hide timer. It only animates when the panel is still shown.
	 */
	private void hidePanelDelayed() {
		if (panelShown) hidePanel();
	}

	/**
	 * Moves the panel right by its own width, which puts it off screen.
	 */
	private void hidePanel() {
		try {
			ObjectAnimator.ofFloat(slidePanel, "translationX", slidePanel.getWidth()).setDuration(500).start();
			panelShown = false;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Translates the current lesson off the UI thread and shows each source line with its
	 * translation below it, in the muted colour.
	 */
	private class TranslateTask extends AsyncTask<Void, Void, Void> {
		String source = "", target1 = "", target2 = "";

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(DetailActivity.this, "Translating data", "Please wait...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Translation works on plain text. The HTML content is reduced first, so its line
			// breaks can be matched to the translated lines.
			source = AppManager.htmlToText(content);
			SharedPreferences sharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
			// Title and text are translated in one request, separated by a marker
			String result = AppManager.getInstance().translate(activity, title + " ===== " + source,
					sharedPreferences.getString("LanguageCode", "en")).trim();
			// Title and body come back as one string split on the same marker. If the marker is
			// lost, target1 and target2 stay empty.
			String[] parts = result.split(" ===== ");
			if (parts.length >= 2) {
				target1 = parts[0].trim();
				target2 = parts[1].trim();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... voids) {
		}

		/**
		 * Pairs lines by index. For example, source "A\nB" with target "a" gives "A<BR>(a) in
		 * italics<BR>B<BR>". Lines with no matching target line are copied without a translation,
		 * and the two section header lines never get one.
		 */
		String formatTranslation(String source, String target) {
			String[] sourceLines = source.split("\n");
			String[] targetLines = target.split("\n");
			String sb = "";
			for (int i = 0; i < sourceLines.length; i++) {
				String line = sourceLines[i];
				if (targetLines.length > i) {
					String translation = targetLines[i];
					if (line.contains("I. EXAMPLES:") || line.contains("II. DIALOGUES:")) {
						sb += line + "<BR>";
						continue;
					}
					sb += line + "<BR>" + "<font color='#" + linkColor + "'><i>" + "(" + translation + ")" + "</i></font>" + "<BR>";
				} else sb += line + "<BR>";
			}
			return sb;
		}

		/**
		 * Treats a translation with fewer lines than the source as a failure and clears the
		 * button. An empty target2 counts as one line, so any multi-line source is reported this
		 * way.
		 */
		@Override
		protected void onPostExecute(Void aVoid) {
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			if (source.split("\n").length > target2.split("\n").length) {
				translateButton.setSelected(false);
				showErrorToast("Translation errors! Please check your connection and try again.");
			} else {
				String trg2 = formatTranslation(source, target2);
				String trg1 = formatTranslation(title, target1);
				showContent(trg1, trg2);
			}
		}
	}

	/**
	 * Builds a full HTML page in the theme text colour with the title centred. A tap anywhere
	 * calls showTool, which reaches JavascriptBridge.showOptions. It can run on any thread,
	 * because only the final load is posted to the UI thread.
	 */
	private void showContent(final String title, final String content) {
		StringBuilder sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
		sb.append("<style>\n");
		sb.append(" body {\n");
		sb.append("    background-color:transparent;\n");
		sb.append("    margin: 0;\n");
		sb.append("    padding: 0;\n");
		sb.append("    color: #" + textColor + ";\n");
		sb.append(" }\n");
		sb.append("</style>\n");
		sb.append("<script type=\"text/javascript\">\n");
		sb.append("    function showTool() {\n");
		sb.append("        window.AndroidFunction.showOptions();\n");
		sb.append("    }\n");
		sb.append("</script>\n");
		sb.append("<body onClick=\"showTool()\">\n");
		sb.append("<center><b>" + title + "</b></center>");
		// Blank lines collapse to single breaks, so "x\n\ny" renders as "x<br>y". The trailing
		// breaks leave room below the text.
		String core = content.trim().replaceAll("\n\n", "\n").replaceAll("\n", "<br>");
		if (mode == 1 && subMode == 4) core += note;
		core += "<br><br><br><br><br>";
		sb.append("<br><br>" + core);
		sb.append(" </body></html>");
		runOnUiThread(() -> loadHtml(sb.toString()));
	}

	/**
	 * A null base URL with "about:blank" as history URL loads the string as its own page.
	 */
	private void loadHtml(String html) {
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", "about:blank");
	}

	/**
	 * Lists every lesson in idList in a dialog, titled with packName. Tapping a row loads that
	 * lesson in place.
	 */
	private void showListDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View inflate = getLayoutInflater().inflate(R.layout.dialog_list, null);
		builder.setView(inflate);
		TextView sectionLabel = inflate.findViewById(R.id.section_label);
		RecyclerView listView = inflate.findViewById(R.id.list_view);
		sectionLabel.setText(packName);
		String[] modePair = keyStore.split("-");
		int mode = Integer.parseInt(modePair[0]);
		int subMode = Integer.parseInt(modePair[1]);
		// One "?" per ID, so three IDs give "?, ?, ?". The IDs are passed as bound arguments.
		String placeholders = TextUtils.join(", ", Collections.nCopies(idList.size(), "?"));
		String sql = "SELECT *, '' AS ArrContent FROM tblDetail WHERE ID IN (" +
				placeholders + ") ORDER BY Replace(Title,'\"','')";
		// The grouped-essay query merges rows that share a Note into one entry, with their
		// contents joined by "---". This is the same format onCreate splits.
		if (mode == 1 && subMode == 4) {
			sql = "SELECT *, GROUP_CONCAT(Content,'---') AS ArrContent FROM tblDetail WHERE ID IN (" +
					placeholders + ") GROUP BY Note ORDER BY Replace(Title,'\"','')";
		}
		Cursor cursor = AppManager.database.rawQuery(sql, idList.toArray(new String[0]));
		// The do-while reads the first row before checking moveToNext, so the query must return at
		// least one row.
		cursor.moveToFirst();
		final ArrayList<Lesson> lessons = new ArrayList<>();
		do {
			String id = cursor.getString(cursor.getColumnIndex("ID"));
			String title = cursor.getString(cursor.getColumnIndex("Title"));
			String content = cursor.getString(cursor.getColumnIndex("Content"));
			// The preview is plain text with blank lines collapsed, cut to 250 characters plus
			// "...". The full HTML is kept separately as entireContent.
			content = Html.fromHtml(content).toString().replaceAll("\n\n", "\n").trim();
			if (content.length() > 250) content = content.substring(0, 250) + "...";
			String entireContent = cursor.getString(cursor.getColumnIndex("Content"));
			String note = "";
			if (mode == 1) note = cursor.getString(cursor.getColumnIndex("Note"));
			else {
				String audio = cursor.getString(cursor.getColumnIndex("Audio"));
				// Audio lessons keep a streaming URL as their note, built from the server base and
				// the last path segment of the Audio column.
				note = String.format(Locale.getDefault(), "%s%s", AppManager.baseUrl + "/Data/EnglishEssays/", AppManager.lastPathSegment(audio));
			}
			String arrContent = cursor.getString(cursor.getColumnIndex("ArrContent"));
			lessons.add(new Lesson(id, title, content, entireContent, note, idList, keyStore, arrContent, packName));
		} while (cursor.moveToNext());
		cursor.close();
		listView.setAdapter(new LessonAdapter(this, R.layout.item_detail, lessons));
		listView.setLayoutManager(new LinearLayoutManager(this));
		listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
		listView.addItemDecoration(new SpacingItemDecoration(2));
		// Scrolls to the current lesson. indexOf gives its position in the idList order.
		int number = idList.indexOf(currentId);
		listView.smoothScrollToPosition(number);
		final AlertDialog dialog = builder.create();
		listView.addOnItemTouchListener(new ItemClickListener(DetailActivity.this, (view, position) -> onListItemClicked(lessons, dialog, view, position)));
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Stops audio, switches currentId and reloads from the database on a new thread. The dialog
	 * closes even when this fails.
	 */
	private void onListItemClicked(ArrayList<Lesson> lessons, AlertDialog dialog, View view, int position) {
		try {
			if (player != null) player.stop();
			currentId = lessons.get(position).getId();
			progressDialog = ProgressDialog.show(DetailActivity.this, "Loading data", "Please wait...");
			new Thread(this::loadDataInBackground).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.dismiss();
	}

	private void loadDataNoDialog() {
		loadData(false);
	}

	private void loadDataInBackground() {
		loadData(true);
	}

	/**
	 * Moves to the next ID in idList order. At the last item it does nothing, so auto-next stops
	 * there.
	 */
	public void playNext() {
		if (idList.indexOf(currentId) < idList.size() - 1) {
			if (player != null) player.stop();
			currentId = idList.get(idList.indexOf(currentId) + 1);
			progressDialog = ProgressDialog.show(DetailActivity.this, "Loading data", "Please wait...");
			new Thread(this::loadNextData).start();
		}
	}

	private void loadNextData() {
		loadData(true);
	}

	/**
	 * Mirror of playNext: at the first item nothing happens.
	 */
	public void playPrevious() {
		if (idList.indexOf(currentId) > 0) {
			if (player != null) player.stop();
			currentId = idList.get(idList.indexOf(currentId) - 1);
			progressDialog = ProgressDialog.show(DetailActivity.this, "Loading data", "Please wait...");
			new Thread(this::loadPreviousData).start();
		}
	}

	private void loadPreviousData() {
		loadData(true);
	}

	/**
	 * Runs on a worker thread. It first records currentId as the last lesson for keyStore and
	 * marks "keyStore-ID" as viewed. When fromDatabase is true it reloads title, content, note and
	 * essay texts for currentId. Otherwise it keeps the fields already set, then posts title,
	 * favourite state, audio and HTML updates to the UI thread.
	 */
	public void loadData(boolean fromDatabase) {
		SharedPreferences sharePref = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharePref.edit();
		editor.putString(keyStore, currentId);
		editor.putBoolean(String.format("%s-%s", keyStore, currentId), true);
		editor.apply();
		if (fromDatabase) {
			if (AppManager.database == null) {
				// SQLCipher native libraries must be loaded before the database can be opened.
				SQLiteDatabase.loadLibs(this);
				AppManager.database = DatabaseHelper.create(this, "Data.db").getDatabase();
			}
			String sql = "SELECT *, '' AS ArrContent FROM tblDetail WHERE ID = ?" +
					" ORDER BY Replace(Title,'\"','')";
			// Same grouping as the list query, so contentArray is split from the same "---"
			// format.
			if (mode == 1 && subMode == 4) {
				sql = "SELECT *, GROUP_CONCAT(Content,'---') AS ArrContent FROM tblDetail WHERE ID = ?" +
						" GROUP BY Note ORDER BY Replace(Title,'\"','')";
			}
			Cursor cursor = AppManager.database.rawQuery(sql, new String[]{currentId});
			cursor.moveToFirst();
			title = cursor.getString(cursor.getColumnIndex("Title"));
			content = cursor.getString(cursor.getColumnIndex("Content"));
			if (mode == 1) note = cursor.getString(cursor.getColumnIndex("Note"));
			else {
				String audio = cursor.getString(cursor.getColumnIndex("Audio"));
				note = String.format(Locale.getDefault(), "%s%s", AppManager.baseUrl + "/Data/EnglishEssays/", AppManager.lastPathSegment(audio));
			}
			// Even with one row, ArrContent is an empty string here for non-grouped modes, so the
			// split gives one empty entry.
			contentArray = cursor.getString(cursor.getColumnIndex("ArrContent")).split("---");
			cursor.close();
			// Grouped essays reset the spinner to entry 0. Its listener then loads that essay's
			// text.
			if (subMode == 4 && mode == 1) {
				note = "";
				runOnUiThread(this::resetSpinnerSelection);
			}
		}
		showTitle(title);
		runOnUiThread(this::refreshFavoriteState);
		// Audio modes look for a saved copy named after the note's last path segment. For example,
		// a note ending in "/a.mp3" checks savePath + "a.mp3", and the note URL is streamed only
		// when the file is missing and the network is up.
		if (mode > 1) {
			// Prefer a downloaded copy of the audio, else stream it
			String[] split = note.split("/");
			final String path = AppManager.savePath + split[split.length - 1];
			if (new File(path).exists()) playAudio(path, true);
			else {
				if (AppManager.isNetworkAvailable(context)) playAudio(note, false);
				else showErrorToast("No internet connectivity detected. Please reconnect and try again.");
			}
		}
		// WebView settings are applied before every load, so a zoom changed elsewhere is picked
		// up.
		runOnUiThread(this::setupWebView);
		showContent(title, content);
		runOnUiThread(this::dismissLoadingDialog);
	}

	public void pausePlayer() {
		if (player != null) player.setPlayWhenReady(false);
	}

	/**
	 * Pauses rather than releases. The player is released in onDestroy.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		pausePlayer();
	}

	/**
	 * Steps zoom down by 10 percent from the current value, for example 110 to 100, and saves it
	 * for later pages. No lower bound is applied.
	 */
	public void decreaseSize(View v) {
		int number = webView.getSettings().getTextZoom() - 10;
		final SharedPreferences sharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("TEXT_ZOOM", number);
		editor.apply();
		webView.getSettings().setTextZoom(number);
	}

	/**
	 * Toggles currentId in the saved Favorites set and switches the icon to match.
	 */
	public void favorite(View v) {
		final SharedPreferences sharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
		// The stored set is copied into a new HashSet, so the edit goes to a fresh set that is
		// then written back, not to the instance preferences returned.
		final Set<String> set = new HashSet<String>(sharedPreferences.getStringSet("Favorites", new HashSet<String>()));
		if (set.contains(currentId)) {
			set.remove(currentId);
			favoriteButton.setImageResource(R.drawable.unfavorite);
		} else {
			set.add(currentId);
			favoriteButton.setImageResource(R.drawable.favorite);
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putStringSet("Favorites", set);
		editor.apply();
	}

	/**
	 * Steps zoom up by 10 percent, for example 110 to 120, and saves it. No upper bound is
	 * applied.
	 */
	public void increaseSize(View v) {
		int number = webView.getSettings().getTextZoom() + 10;
		final SharedPreferences sharedPreferences = getSharedPreferences("MyLessonsFile", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("TEXT_ZOOM", number);
		editor.apply();
		webView.getSettings().setTextZoom(number);
	}

	private static boolean isPlaybackError(PlaybackException error) {
		return false;
	}

	/**
	 * Either resets the snapshot and redraws the text, or captures the current play state,
	 * depending on isPlaybackError.
	 */
	@Override
	public void onPlayerError(PlaybackException error) {
		if (isPlaybackError(error)) {
			resetPlaybackState();
			showContent(title, content);
		} else savePlaybackState();
	}

	/**
	 * Captures the playback snapshot only when the jump happens while the player holds an error.
	 */
	@Override
	public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
		if (player.getPlayerError() != null) savePlaybackState();
	}

	/**
	 * No-op without a player, so the previous snapshot stays.
	 */
	private void savePlaybackState() {
		if (player != null) {
			playWhenReadyState = player.getPlayWhenReady();
			windowIndex = player.getCurrentWindowIndex();
			// Clamped at 0, so a negative content position is never stored.
			position = Math.max(0, player.getContentPosition());
		}
	}

	/**
	 * Play-when-ready on, with index and position unset, meaning no saved place to resume.
	 */
	private void resetPlaybackState() {
		playWhenReadyState = true;
		windowIndex = C.INDEX_UNSET;
		position = C.TIME_UNSET;
	}

	/**
	 * Saves the audio folder and ad flag that live in static fields, plus a fresh playback
	 * snapshot, for restoreSavedState and onCreate to read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("AUDIO_PATH", AppManager.savePath);
		outState.putBoolean("DisableAds", AdManager.adsRemoved);
		savePlaybackState();
		outState.putBoolean("auto_play", playWhenReadyState);
		outState.putInt("window", windowIndex);
		outState.putLong("position", position);
	}

	/**
	 * Runs before any query in onCreate. It brings back the static audio path and ads flag, then
	 * opens the database if the static handle is empty.
	 */
	public void restoreSavedState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			AppManager.savePath = savedInstanceState.getString("AUDIO_PATH");
			// The restored value can only switch adsRemoved on, never back off.
			if (!AdManager.adsRemoved) AdManager.adsRemoved = savedInstanceState.getBoolean("DisableAds", false);
		}
		if (AppManager.database == null) {
			SQLiteDatabase.loadLibs(this);
			AppManager.database = DatabaseHelper.create(this, "Data.db").getDatabase();
		}
	}

	@Override
	public void onResume() {
		// Clearing the static flag lets playMedia show interstitials again once the screen is
		// visible.
		if (paused) {
			paused = false;
		}
		super.onResume();
	}

	/**
	 * Set before super so that playback started after this point skips the interstitial.
	 */
	@Override
	public void onPause() {
		paused = true;
		super.onPause();
	}
}
