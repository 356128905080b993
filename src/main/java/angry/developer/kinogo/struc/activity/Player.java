/*
 * Full-screen video activity that plays either one film from a URL extra or a season of series
 * episodes decoded from a JSON extra, using ExoPlayer with its own seek, volume and brightness
 * bars. A film is prepared straight away in onCreate. A series plays nothing until an episode is
 * tapped (or resume is accepted) and a quality is picked, which sets videoUrl and rebuilds the
 * player in preparePlayer. Positions are saved through MainActivity on user seeks, play/pause
 * toggles and release, and read back with findFilm/findSeries. The shared needsSeek flag decides
 * whether the first READY state jumps to the saved position. An interstitial ad is loaded on
 * create and shown as soon as it loads.
 */
package angry.developer.kinogo.struc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import angry.developer.kinogo.AppUtils;
import angry.developer.kino.dialog.ConfirmDialog;
import angry.developer.kinogo.MainActivity;
import angry.developer.kino.standart.LoadingDialog;
import angry.developer.kinogo.model.content.Episode;
import angry.developer.kinogo.data.saved.SavedFilm;
import angry.developer.kinogo.data.saved.SeasonSelection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import kinogo.by.app.R;

public class Player extends AppCompatActivity
{
	private LoadingDialog loadingDialog;
	private LinearLayout episodesLayout;
	private SeekBar volumeSeekBar;
	private SeekBar brightnessSeekBar;
	private ImageButton playPauseButton;
	private SeekBar progressSeekBar;
	private PlayerView playerView;
	private LinearLayout controlsLayout;
	/**
	 * Index of the resize mode cycled by OnClickResize, from 0 (fit) to 4 (zoom).
	 */
	private int resizeMode = 0;
	private TrackSelector trackSelector;
	private Context context;
	private SimpleExoPlayer player;
	/**
	 * For films this comes from the "url" extra; for series it is set by onQualitySelected before
	 * each preparePlayer call.
	 */
	private String videoUrl;
	/**
	 * Stays null when MainActivity has no saved film; the first save creates it.
	 */
	private SavedFilm filmProgress;
	private String itemId;
	boolean isFilm = true;
	/**
	 * Never null in series mode once onCreate has run: it is either the saved season or a fresh
	 * one starting at episode 1.
	 */
	private SeasonSelection seriesProgress;
	public ArrayList<Episode> episodes;
	/**
	 * While true, the next READY state resumes the saved position: series seek at once, films ask
	 * first. Manual seeks, toggles, list picks and the resume itself clear it.
	 */
	private boolean needsSeek = true;
	private InterstitialAd interstitialAd;

	/**
	 * Reposts itself each second only while playback is wanted, so a pause ends the loop; the
	 * READY callback starts it again. Positions are milliseconds and the bar counts seconds, so
	 * 125000 ms shows as 125.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.getPlayWhenReady()) {
				progressSeekBar.setSecondaryProgress((int)player.getBufferedPosition() / 1000);
				progressSeekBar.setProgress((int)player.getCurrentPosition() / 1000);
				progressSeekBar.postDelayed(this, 1000);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kinogo_player);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdId("YOUR_AD_ID");
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Shows the interstitial as soon as the load requested in onCreate completes, over
				// the player.
				showAd();
			}
		});
		loadAd();

		// Установка полноэкранного режима
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			View decorView = getWindow().getDecorView();
			// Whenever the fullscreen bit is cleared, for example by the user revealing the system
			// bars, the same flags are applied again.
			decorView.setOnSystemUiVisibilityChangeListener
					(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Обработка изменения видимости UI системы
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
								// Если полноэкранный режим был прерван, повторно устанавливаем его
								decorView.setSystemUiVisibility(
										View.SYSTEM_UI_FLAG_LAYOUT_STABLE
												| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
												| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
												| View.SYSTEM_UI_FLAG_FULLSCREEN
												| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
							}
						}
					});
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;



		// Получаем данные из Intent
		Intent intent = getIntent();
		// Assumes the intent carries extras; "isFilm" defaults to true and "id" keys both the
		// saved film and the saved series.
		isFilm = intent.getExtras().getBoolean("isFilm", true);
		itemId = intent.getExtras().getString("id");

		// Предлагать продолжить сериал с сохранённой серии
		boolean askResume = false;

		if (isFilm) {
			loadingDialog = new LoadingDialog(context, "");
			videoUrl = intent.getExtras().getString("url");
			filmProgress = MainActivity.findFilm(itemId);
		} else {
			String json = intent.getExtras().getString("json", null);
			episodes = new ArrayList<>();
			Gson gson = new Gson();
			// The JSON is decoded into a list of Episode, replacing the empty list made just
			// above; list order gives the episode numbers.
			episodes = gson.fromJson(json, new TypeToken<List<Episode>>(){}.getType());

			seriesProgress = MainActivity.findSeries(itemId);

			// With no saved progress of the season passed as "seson" (default 1) the series starts
			// at its episode 1, and nothing is seeked.
			if (seriesProgress == null || seriesProgress.number != intent.getExtras().getInt("seson", 1)) {
				System.out.println("sdasdasd " + seriesProgress);
				seriesProgress = new SeasonSelection();
				seriesProgress.id = itemId;
				seriesProgress.episode = 1;
				seriesProgress.number = intent.getExtras().getInt("seson", 1);
				seriesProgress.position = 0;
				needsSeek = false;
			} else {
				// A matching saved season keeps needsSeek true and leads to the resume prompt
				// below.
				askResume = true;
			}
		}

		// Инициализация ExoPlayer
		findViews();
		initTrackSelector(); // Инициализация треков

		// Обработка взаимодействия с SeekBar
		setupListeners();

		// "Yes" opens the quality picker for the saved episode (stored from 1, hence minus 1) and
		// re-arms needsSeek so the READY callback seeks to the saved position.
		if (askResume)
			new ConfirmDialog(context, "Продолжить смотреть " + seriesProgress.episode + " серию?",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showQualityDialog(episodes.get(seriesProgress.episode - 1));
							needsSeek = true;
						}
					}, null);



	}

	private void setupListeners() {
		progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && player != null) {
					// The bar counts seconds, so progress 90 seeks to 90000 ms.
					player.seekTo ( progress * 1000 );
					if (isFilm) {
						if (filmProgress == null)
							filmProgress = new SavedFilm();

						filmProgress.id = itemId;
						filmProgress.position = player.getCurrentPosition();
						MainActivity.saveFilm(filmProgress);
					} else {
						seriesProgress.position = player.getCurrentPosition();
						MainActivity.saveSeries(seriesProgress);
					}

					// After a manual seek the saved-position jump must not override the user's
					// choice.
					needsSeek = false;
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {


			}
		});

		volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (player != null) {
					// Maps 0–100 onto the player's 0–1 volume, so 50 gives 0.5.
					player.setVolume(progress / 100f);
				} else {
					// With no player yet, as for a series before an episode is chosen, the bar is
					// held at 50.
					volumeSeekBar.setProgress(50);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		// Set after the listener is attached, so a change to this value is also applied to the
		// player.
		volumeSeekBar.setProgress(50);


		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				// Overrides window brightness on a 0–1 scale, so 50 gives 0.5.
				layoutParams.screenBrightness = progress / 100f;
				getWindow().setAttributes(layoutParams);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		brightnessSeekBar.setProgress(50);

		if (!isFilm) {


			episodesLayout.removeAllViews();

			for (final Episode episode : episodes) {
				// Adds one row per decoded episode, in JSON order, each opening the quality picker
				// for its own episode.
				View item = LayoutInflater.from(context).inflate(R.layout.item_seria, null);
				((TextView)item.findViewById(R.id.name)).setText(episode.name);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showQualityDialog(episode);
						// An episode picked from the list plays from its start, not from the
						// saved position of another one.
						needsSeek = false;
					}
				});
				episodesLayout.addView(item);

			}
		}
	}

	// Метод для инициализации треков
	private void initTrackSelector() {
		com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
		com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
				new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
		// The selector must exist before preparePlayer, which builds the player with it.
		trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
		// Only films start here; a series waits for an episode and quality choice.
		if (isFilm) {
			preparePlayer();
		}

	}

	// Метод для освобождения плеера
	private void releasePlayer() {
		// Saves the current position before the player is released, so the next opening can resume
		// there.
		if (player != null) {
			if (isFilm) {
				if (filmProgress == null)
					filmProgress = new SavedFilm();

				filmProgress.id = itemId;
				filmProgress.position = player.getCurrentPosition();
				MainActivity.saveFilm(filmProgress);
			} else {
				seriesProgress.position = player.getCurrentPosition();
				MainActivity.saveSeries(seriesProgress);
			}

			player.stop();
			player.release();
			// Cleared so the click handlers and the volume bar see that no player exists.
			player = null;
		}
	}

	// Поиск всех View
	private void findViews() {

		episodesLayout = findViewById(R.id.serii);
		volumeSeekBar = findViewById(R.id.seekVolume);
		brightnessSeekBar = findViewById(R.id.seekLight);
		progressSeekBar = findViewById(R.id.seekProgress);
		playPauseButton = findViewById(R.id.playPause);
		playerView = findViewById(R.id.playerView);
		controlsLayout = findViewById(R.id.playerControl);
	}

	private void loadAd() {
		AdParam adParam = new AdParam.Builder().build();
		interstitialAd.loadAd(adParam);
	}

	// Метод для отображения диалога выбора качества видео с использованием
	// Episode videos
	private void showQualityDialog(Episode video) {
		System.out.println("sdasdasd = " + video.name);
		// Создаем массив качества и соответствующим ссылкам из объекта Episode
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		ArrayList<String> qualitysArray = new ArrayList<>();
		// Only qualities with a non-null URL are offered, from 240 up to 1080, so the dialog can
		// list fewer than five items.
		if (video.urls.q240 != null)
        qualitysArray.add("240");
		if (video.urls.q360 != null)
        qualitysArray.add("360");
		if (video.urls.q480 != null)
        qualitysArray.add("480");
		if (video.urls.q720 != null)
        qualitysArray.add("720");
		if (video.urls.q1080 != null)
        qualitysArray.add("1080");


		String[] qualitys = qualitysArray.toArray(new String[qualitysArray.size()]);

		// which is the index of the tapped item within qualitys.
		builder.setItems(qualitys, (dialog, which) -> {
			onQualitySelected(qualitys, video, dialog, which);
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showAd() {
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.show();
		}


	}

	// Подготовка плеера
	private void preparePlayer() {
		// The player of an earlier episode is stopped and released first.
		if (player != null) { player.stop(); player.release(); }
		// Создаем новый объект плеера
		player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);



		// Each call builds a fresh player on the shared trackSelector, streams videoUrl over HTTP
		// with the app's user agent, and starts playing as soon as it is ready.
		playerView.setVisibility(View.VISIBLE); // Показываем PlayerView
		// Соединяем PlayerView с плеером
		playerView.setPlayer(player);

		// Создаем MediaSource для последующей подготовки плеера
		ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory(AppUtils.userAgent())).
         createMediaSource(Uri.parse(videoUrl));

		// Подготовка плеера
		player.prepare(videoSource);
		// Запускаем воспроизведение
		player.setPlayWhenReady(true);



		// Attached to each newly created player, so the listener of a released player is not
		// reused.
		player.addListener(new com.google.android.exoplayer2.Player.EventListener()
		{
			@Override
			public void onPlaybackSuppressionReasonChanged(int p1) {

			}

			@Override
			public void onTimelineChanged(Timeline p1, Object p2,  int p3) {

			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// Обработчик для определения состояния воспроизведения

				// 3 — плеер готов к воспроизведению
				if (playWhenReady && playbackState == com.google.android.exoplayer2.Player.STATE_READY) {
					// Плеер готов к воспроизведению
					loadingDialog.dismiss();
					// Duration in milliseconds becomes the bar maximum in seconds; the updater
					// then starts its one-second loop.
					progressSeekBar.setMax((int)player.getDuration() / 1000);
					progressSeekBar.postDelayed(progressUpdater, 1000);
					updatePlayPauseIcon();

					if (isFilm) {
						// Films ask before resuming, once, while series jump straight to the
						// saved position.
						if (filmProgress != null && needsSeek
								) {
							// Cleared before the prompt appears, so later READY states (after
							// buffering or seeking) do not ask again.
							needsSeek = false;
							new ConfirmDialog(context, "Продолжить просмотр?",
											  new View.OnClickListener() {
												  @Override
												  public void onClick(View v) {
													  if (player != null) {
														  // The saved position is in milliseconds, taken from
														  // getCurrentPosition.
														  player.seekTo(filmProgress.position);
														  needsSeek = false;
													  }
												  }
											  }, null);
						}

					} else {
						if (seriesProgress != null
								&& needsSeek && player != null) {
							// Series resume silently, once, to the saved millisecond position.
							player.seekTo(seriesProgress.position);
							needsSeek = false;

						}
					}


				}
			}

			@Override
			public void onLoadingChanged(boolean p1) {

			}

			@Override
			public void onIsPlayingChanged(boolean p1) {

			}

			@Override
			public void onShuffleModeEnabledChanged(boolean p1) {

			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters p1) {

			}

			@Override
			public void onRepeatModeChanged(int p1) {

			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

			}

			@Override
			public void onSeekProcessed() {

			}

			@Override
			public void onPlayerError(ExoPlaybackException p1) {
				// Dismisses the loading dialog on any playback error so it does not stay on
				// screen.
				loadingDialog.dismiss();
			}

			@Override
			public void onTimelineChanged(Timeline p1, int p2) {

			}

			@Override
			public void onPositionDiscontinuity(int p1) {

			}
		});
	}


	private void updatePlayPauseIcon() {
		// Requires a non-null player; it is called only after a player exists.
		if (player.getPlayWhenReady()) {
			playPauseButton.setImageDrawable ( context.getResources().getDrawable ( R.drawable.ic_pause));
		} else {
			playPauseButton.setImageDrawable ( context.getResources().getDrawable ( R.drawable.ic_play));
		}
	}

	// Метод для обработки выбора пользователем
	// Episode videos
	private void onQualitySelected(String[] qualitys, Episode video, DialogInterface dialog, int which
								   ) {
		// Maps the tapped label back to the matching URL field of the same episode.
		String selectedQuality = qualitys[which]; // Получаем выбранное качество

		if (selectedQuality.equals("240")) {
			videoUrl = video.urls.q240; // ссылка для 240
		} else if (selectedQuality.equals("360")) {
			videoUrl = video.urls.q360; // ссылка для 360
		} else if (selectedQuality.equals("480")) {
			videoUrl = video.urls.q480; // ссылка для 480
		} else if (selectedQuality.equals("720")) {
			videoUrl = video.urls.q720; // ссылка для 720
		} else if (selectedQuality.equals("1080")) {
			videoUrl = video.urls.q1080; // ссылка для 1080
		}

		// The episode number (from 1) is stored once a quality is picked; its position is saved on
		// later seeks, toggles and release.
		seriesProgress.episode = episodes.indexOf(video) + 1;

		// A new loading dialog is made for each pick; the READY or error callback dismisses it.
		loadingDialog =  new LoadingDialog(context, "");

		// После выбора качества, подготовьте плеер
		preparePlayer();

	}

	public void OnClickFrameLayout(View view) {

		// Toggles the control panel on each tap of the frame.
		controlsLayout.setVisibility(controlsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);

	}

	public void OnClickPlayPause(View view) {
		if (player == null)
			return;

		// Flips between playing and paused; resuming does not restart the progress loop until the
		// next READY state.
		if (player.getPlayWhenReady()) {
			player.setPlayWhenReady(false);
		} else {
			player.setPlayWhenReady(true);
		}

		// Each toggle also saves the position, the same way a manual seek does.
		if (isFilm) {
			if (filmProgress == null)
				filmProgress = new SavedFilm();

			filmProgress.id = itemId;
			filmProgress.position = player.getCurrentPosition();
			MainActivity.saveFilm(filmProgress);
		} else {
			seriesProgress.position = player.getCurrentPosition();
			MainActivity.saveSeries(seriesProgress);
		}


		// After the user has acted, no pending resume jump should fire.
		needsSeek = false;

		updatePlayPauseIcon();
	}

	public void OnClickResize(View view) {
		// Wraps after the last mode: from 4 it becomes 5, is reset to 0 and returns to fit.
		resizeMode += 1;
		if (resizeMode > 4)
			resizeMode = 0;
		// Устанавливаем соответствующий режим
		if (resizeMode == 0) {
			playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
		} else if (resizeMode == 1) {
			playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
		} else if (resizeMode == 2) {
			playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
		} else if (resizeMode == 3) {
			playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
		} else if (resizeMode == 4) {
			playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves progress and frees the player when the activity goes away.
		releasePlayer();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// On regaining focus the bars are hidden again, with sticky immersive mode so they hide
		// themselves after a swipe.
		if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

}
