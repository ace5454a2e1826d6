/*
 * Shows the user's albums in a grid, filtered by an action-bar list navigation whose position is
 * saved in settings. onCreate sets up navigation and the login and version counters. onResume then
 * picks one of four paths: redirect to login, a full remote sync, a redraw of cached albums, or a
 * reload from the database. syncAlbumsFromInternet fetches the remote albums, saves them, deletes
 * local albums no longer present and ends with loadAlbums, which queries the database by
 * navigation index into albums. The isSyncing and isLoadingAlbums flags and the albums list are
 * shared state that updateUi reads to toggle the refresh item, the front child of contentFrame and
 * the loading views.
 */
package com.elrerex.likphoto.album;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.elrerex.likphoto.ActivityHelper;
import com.elrerex.likphoto.LoginLauncher;
import com.elrerex.likphoto.R;
import com.elrerex.likphoto.dao.AlbumDAO;
import com.elrerex.likphoto.dialog.AppUtils;
import com.elrerex.likphoto.dialog.FacebookHelper;
import com.elrerex.likphoto.dialog.RateMeDialog;
import com.elrerex.likphoto.facebook.FacebookAlbumFetcher;
import com.elrerex.likphoto.model.Album;
import com.elrerex.likphoto.photo.PhotosActivityBase;
import com.elrerex.likphoto.upload.UploadSelectorActivity;
import com.elrerex.tool.grid.DeviceInfo;
import com.elrerex.tool.grid.DisplayUtil;
import com.elrerex.tool.log.Logger;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.L;

import java.util.ArrayList;
import java.util.Date;

public class AlbumsActivity extends SherlockActivity implements ActionBar.OnNavigationListener {
    private static final String TAG = AlbumsActivity.class.getSimpleName();
	/**
	 * Last value passed to updateProgress, on a 0..100 scale. fakeProgressTo loops until it
	 * reaches its target.
	 */
	private int progress = 0;

	/**
	 * Read by onResume only when the user is not logged in. If true, it is cleared and the
	 * activity finishes instead of launching the login screen.
	 */
	public static boolean shouldFinish = false;

	ActivityHelper settings;
	AlbumsAdapter adapter;

	/**
	 * True while loadAlbums runs. It alone decides whether the loading layout or the list layout
	 * is shown.
	 */
	boolean isLoadingAlbums = false;
	/**
	 * Re-entrancy guard for syncAlbumsFromInternet. A second call while it is true returns at
	 * once.
	 */
	boolean isSyncing = false;
	/**
	 * Null until the first load; getAlbums hides the null from readers such as the adapter. It is
	 * replaced wholesale by each loadAlbums call, so it always reflects the current navigation
	 * filter.
	 */
	ArrayList<Album> albums = null;
	/**
	 * Retry counters for loadAlbums and syncAlbumsFromInternet respectively. Each caps its method
	 * at five recursive retries.
	 */
	private int retryCount = 0;
	private int syncRetryCount = 0;

	/**
	 * Parent of loadingText, emptyView and gridView. updateListView brings exactly one of them to
	 * the front.
	 */
	FrameLayout contentFrame;
	View loadingLayout;
	TextView loadingText;
	View errorView;
	View listLayout;
	GridView gridView;
	View emptyView;
	
    PowerManager powerManager;
	/**
	 * Created fresh on each sync and released in that sync's finally block if it is still held.
	 */
	private PowerManager.WakeLock wakeLock;

	private Menu menu;

	/**
	 * Launches AlbumsAct_ rather than this class directly.
	 */
	public static void start(final Context context) {
		context.startActivity(new Intent(context, AlbumsAct_.class));
	}

	/**
	 * The login, changelog and rating checks all compare against values saved by the previous
	 * launch. The order matters: lastLoginTime is read and compared before it is overwritten.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");

		// Window features must be requested before setContentView. Indeterminate progress is
		// requested even before super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.albums_frag);
		// Starts with the spinner hidden; updateMenuRefresh turns it on while syncing or loading.
		setSupportProgressBarIndeterminateVisibility(false);

        // set category type navigation spin
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(), R.array.album_types,
                R.layout.pf_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.pf_spinner_dropdown_item);

        getSupportActionBar().setNavigationMode(com.actionbarsherlock.app.ActionBar.NAVIGATION_MODE_LIST);
        getSupportActionBar().setListNavigationCallbacks(spinnerAdapter, this);
        // Restores the filter position that onNavigationItemSelected saved last time.
        int navIndex =settings.navSelection().get();
        Logger.debug(TAG, "default nav selection " + navIndex);
        getSupportActionBar().setSelectedNavigationItem(navIndex);

        // test first page or not.
        final long lastLoginTick = settings.lastLoginTime().get();
        final long now = new Date().getTime();
        // Milliseconds since the last launch. For example, 30 minutes (1,800,000) falls between
        // 600,000 and 86,400,000, so the login count goes up by one. 5 minutes or 2 days instead
        // resets it to 1.
        final long diff = now - lastLoginTick;
        boolean firstPage;
        // count logins that are more than 10 minutes and less than 1 day apart
        if (diff > 10 * 60 * 1000 && diff < 24 * 60 * 60 * 1000) {
            int loginTimes = settings.loginTimes().get() + 1;
            settings.loginTimes().put(loginTimes);
        } else {
            settings.loginTimes().put(1);
        }

        // treat any time difference within 2 hours as first page.
        firstPage = diff > 2 * 60 * 60 * 1000? false : true;
        // firstPage is false when diff exceeds 7,200,000 ms, for example after 3 hours. Clearing
        // albumSyncedSucceedYet then makes onResume run a full remote sync.
        if (!firstPage) {
            Logger.debug(TAG, "not logged in recently, set full sync needed.");
            settings.albumSyncedSucceedYet().put(false);
        }

        L.a(this).a(false);

        int currentVersionCode = DeviceInfo.getVersionCode(this);
        int storedVersionCode = settings.lastVersionCode().get();
        // A stored code lower than the installed one shows the changelog. The new code is saved
        // before the dialog is shown, so the changelog appears once per version.
        if (storedVersionCode < currentVersionCode) {
            Logger.debug(TAG, "first time launch for this version");
            settings.lastVersionCode().put(currentVersionCode);

            AlertDialog updateDialog = new AlertDialog.Builder(this).setTitle("Version " + DeviceInfo.getVersionName(this))
                    .setView(DisplayUtil.createMessageView(this, Html.fromHtml(DeviceInfo.readChangelog(this, R.raw.updates))))
                    .setPositiveButton(getString(android.R.string.ok), new OkClickListener(this)).create();
            updateDialog.show();
        }

        // Stored after the login-interval checks above, which need the previous login time.
        settings.lastLoginTime().put(new Date().getTime());

        // Needs at least five consecutive counted launches (loginTimes > 4) and no earlier rating.
        if (!settings.rated().get() && settings.loginTimes().get() > 4) {
            RateMeDialog rateMeDialog = new RateMeDialog(this);
            rateMeDialog.show();

        }

        AppUtils.loadAds(this);
    }

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.albums_menu, menu);
        this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Saves the chosen filter and reloads from the database with it. Returning true marks the
	 * event handled.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
        Logger.debug(TAG, "onNavigationItemSelected " + position);
        settings.navSelection().put(position);
        loadAlbums();
        return true;
	}

	/**
	 * Handled items leave result true; only unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				break;

			case R.id.menuRefresh:
				Logger.debug(TAG, "menuRefreshSelected");
				syncAlbumsFromInternet();
				break;

			case R.id.menuUpload:
                Logger.debug(TAG, "menuUpload");
				// Uploading is refused until at least one album is loaded, because the uploader
				// needs a target album list.
				if (albums == null || albums.size() == 0) {
					AppUtils.showTitledDialog(this, this.getString(R.string.uploader), getString(R.string.wait_for_sync_complete), null);
				} else {
					UploadSelectorActivity.launch(this);
				}
				break;
				
			case R.id.menuCreateAlbum:
                Logger.debug(TAG, "menuCreateAlbum");
				CreateAlbumActivity.start(this);
				break;
				
			case R.id.menuLogout:
                Logger.debug(TAG, "menuLogout");
				LoginLauncher.launch(this);
				break;
				
			case R.id.menuFeedback:
                Logger.debug(TAG, "menuFeedback");
				// Any failure while building or starting the mail chooser is reported in an error
				// dialog instead of escaping the handler.
				try {
					Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
					mailIntent.setType("message/rfc822");
					mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
					mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[" + this.getString(R.string.pf_app_name) + "] feedback");
					mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n---------\n" + DeviceInfo.getDeviceInfo(this));
					startActivity(Intent.createChooser(mailIntent, "Choose"));
				} catch (Throwable e) {
					AppUtils.showTitledDialog(this, this.getString(R.string.error), e.getLocalizedMessage(), null);
				}
				break;

			default:
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * The checks run in priority order, each returning early: login, then an unfinished sync, then
	 * a cache redraw, and finally a database reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!FacebookHelper.isLoggedIn(this)) {
			// Finishes only once per set flag: it is cleared before finish, so the next resume
			// without login redirects to the login screen again.
			if (shouldFinish) {
				shouldFinish = false;
				finish();
				return;
			} else {
				LoginLauncher.launch(this);
			}
			return;
		}
		
		if (!settings.albumSyncedSucceedYet().get()) {
            Logger.debug(TAG, "albumSyncedSucceedYet false");
            syncAlbumsFromInternet();
			return;
		}
		
		// Cached albums are reused unless another screen, such as CreateAlbumActivity via
		// onPosted, requested a reload.
		if (albums != null && !settings.albumsNeedReloadDB().get()) {
            updateUi();
			return;
		}
        Logger.debug(TAG, "load albums from db");
        // The reload flag is cleared before loading, so the next resume uses the cached list.
        if(settings.albumsNeedReloadDB().get()) {
            Logger.debug(TAG, "albumsNeedReloadDB is true");
            settings.albumsNeedReloadDB().put(false);
        }
        loadAlbums();
	}

	/**
	 * Runs fetch, save and prune steps synchronously on the calling thread, with blocking sleeps.
	 * The inner catch absorbs fetch and database errors. The outer catch therefore only sees
	 * failures from the progress and UI calls, retrying up to five times.
	 */
	void syncAlbumsFromInternet() {
		if (isSyncing) {
            Logger.debug(TAG, "another sync is in progress, exit");
			return;
		}
		isSyncing = true;
		updateUi();

		try {
			// Advances the progress display from 6 to 70 before fetching (22 steps of about 900 ms
			// each, roughly 19.8 s in total).
			fakeProgressTo(6, 70);

			try {
				// A partial wake lock keeps the CPU running through the fetch and database save.
				wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				wakeLock.acquire();

				ArrayList<Album> fbAlbums = FacebookAlbumFetcher.getAllAlbums(this);
				// From here SyncProgressListener maps save progress onto 70..90, and pruning ends
				// at 95.
				updateProgress(70);
                Logger.debug(TAG, "fetch albums from internet complete");

				// insert or update albums
                SyncProgressListener syncProgressListener = new SyncProgressListener(this);
                AlbumDAO.saveAlbums(this, fbAlbums, syncProgressListener);
                Logger.debug(TAG, "insert albums into db completed");

				// delete removed albums in db
				ArrayList<Album> dbAlbums = AlbumDAO.getAlbums(this);
				updateProgress(95);

				// Pruning runs only when the database holds more rows than were fetched. Albums
				// match by fid, ignoring case, and a database album with no match among the
				// fetched ones is deleted.
				if (dbAlbums.size() > fbAlbums.size()) {
                    Logger.debug(TAG, "redundant photo : " + (dbAlbums.size() - fbAlbums.size()));
					for (Album dbAlbum : dbAlbums) {
						boolean exist = false;
						for (Album fbAlbum : fbAlbums) {
							if (dbAlbum != null && dbAlbum.fid != null && fbAlbum != null
									&& dbAlbum.fid.equalsIgnoreCase(fbAlbum.fid)) {
								exist = true;
							}
						}
						if (!exist) {
                            Logger.debug(TAG, "delete redundant " + dbAlbum.fid);
							AlbumDAO.deleteAlbum(this, dbAlbum.fid);
						}
					}
				}
                Logger.debug(TAG, "delete redundant albums completed");

				// Set only after the fetch, save and prune all succeed, so a failed sync is
				// retried on the next resume.
				settings.albumSyncedSucceedYet().put(true);
			} catch (final Throwable e) {
				Logger.error(TAG, e);

				if (getAlbums().size() == 0) {
					showError(e.getLocalizedMessage());

					EasyTracker.getTracker().sendException("AlbumsAct->syncAlbumsFromInternet", e, false);
				}
			} finally {
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
				// Reaching 100 in every case makes updateProgress drop the percentage prefix.
				updateProgress(100);
			}

		} catch (final Throwable t) {
			// Clears the busy state before sleeping 2 seconds and calling itself again.
			// syncRetryCount is never reset, so the five retries are shared across the activity's
			// lifetime.
			isSyncing = false;
			updateUi();

            Logger.debug(TAG, "sync albums failed");
            // Retries up to 5 times over the activity lifetime, like loadAlbums; the error is
            // thrown on only when no retry is left.
            if (syncRetryCount < 5) {
                syncRetryCount++;
                AppUtils.sleep(2000);
                syncAlbumsFromInternet();
            } else {
                throw t;
            }
		}
		// Also reached after a failure absorbed by the inner catch, so the database is reloaded
		// either way.
		isSyncing = false;
		updateUi();

        Logger.debug(TAG, "sync albums succeed");
        loadAlbums();

	}

	/**
	 * The position indexes albums directly, the same list the adapter shows through getAlbums.
	 */
	final void openAlbum(int position) {
		final Album album = albums.get(position);
        Logger.debug(TAG, "clicked on item: " + album);
		PhotosActivityBase.start(this, album);
	}

	/**
	 * Blocks the caller. Each step adds 3, clamps at the target and sleeps 900 ms; for example,
	 * from 64 toward 70 it shows 67, then 70. If progress already meets the target, only the
	 * initial update happens.
	 */
	void fakeProgressTo(int from, int to) {
        Logger.debug(TAG, "start fake progress to " + to);
		updateProgress(from);
		while (progress < to) {
			int now = progress + 3;
			if (now > to) {
				now = to;
			}
			updateProgress(now);
			AppUtils.sleep(900);
		}
	}

	/**
	 * Shows the message with SyncFinishListener as its callback, which finishes this activity.
	 */
	void showError(final String message) {
        AppUtils.showMessageWithCallback(this, message, new SyncFinishListener(this));
	}

	/**
	 * Queries the database with a type filter chosen by the saved navigation index and replaces
	 * albums with the result.
	 */
	void loadAlbums() {
		ArrayList<Album> loadedAlbums = null;
		isLoadingAlbums = true;
		updateUi();
		try {
			String whereClause = null;
            int navIndex = settings.navSelection().get();
            // Indexes 0, 1 and 2 cover normal or album types, wall, and every other type. Rows
            // with a SQL NULL type match none of the three. Any other index passes a null filter.
            switch (navIndex) {
                case 0:
					whereClause = "type = 'normal' OR type = 'album'";
					break;
				case 1:
					whereClause = "type = 'wall'";
					break;
				case 2:
					whereClause = "type != 'wall' AND type!= 'normal' AND type!= 'album'";
					break;
				default:
					whereClause = null;
                    break;
			}
			loadedAlbums = AlbumDAO.getAlbumsByFilter(this, whereClause);
            Logger.warn(TAG, "assign albums data to mAlbums");
		} catch (final Throwable e) {
			// On failure, albums is set to whatever was loaded, normally null, before the retry
			// sleeps 2 seconds and recurses.
			albums = loadedAlbums;
			isLoadingAlbums = false;
			updateUi();
			// Retries up to 5 times over the activity lifetime, 2 seconds apart; retryCount is
			// never reset. The error is thrown on only when no retry is left.
			if (retryCount < 5) {
				retryCount++;
				AppUtils.sleep(2000);
				loadAlbums();
			} else {
				throw e;
			}
		}
		albums = loadedAlbums;
		isLoadingAlbums = false;
		updateUi();
	}

	/**
	 * Stores progress and forwards it scaled by 100, since window progress runs from 0 to 10000.
	 */
	public void updateProgress(final int progress) {
		this.progress = progress;
		setSupportProgress(progress * 100);
        if (loadingText.isShown()) {
			int progressBit = 0;
			// The percentage prefix appears only while no albums are loaded and 10 < progress <
			// 100. For example, 45 gives "(45%) " followed by the loading text, while 5 or 100
			// show the text alone.
			if (progress < 100 && getAlbums().size() == 0 && progress > 10) {
				progressBit = progress;
			}
			loadingText.setText((progressBit > 0 ? "(" + progressBit + "%) " : "") + getString(R.string.loading));
		}
	}

	/**
	 * Called after every change to isSyncing, isLoadingAlbums or albums, so the menu, the front
	 * child and the layouts stay consistent with the state.
	 */
	void updateUi() {
		updateMenuRefresh();
		updateListView();
		updateLoadingViews();
	}

    void updateLoadingViews() {
		// The error view is hidden on each refresh. Errors are shown through dialogs instead.
		errorView.setVisibility(View.GONE);
		listLayout.setVisibility(isLoadingAlbums ? View.GONE : View.VISIBLE);
		loadingLayout.setVisibility(isLoadingAlbums ? View.VISIBLE : View.GONE);
	}

	void updateListView() {
        Logger.warn(TAG, "notifyUI_content_dataChanged");
		// The loading text comes to the front only while busy with an empty list. An empty, idle
		// list shows emptyView, and otherwise the grid is refreshed.
		if ((isSyncing || isLoadingAlbums) && getAlbums().size() == 0) {
			contentFrame.bringChildToFront(loadingText);
		} else if (getAlbums().size() == 0) {
			contentFrame.bringChildToFront(emptyView);
		} else {
            Logger.warn(TAG, "mAdapter notifyDataSetChanged");
			contentFrame.bringChildToFront(gridView);
			adapter.notifyDataSetChanged();
		}
	}

	void updateMenuRefresh() {
        // menu is set in onCreateOptionsMenu; until the options menu is created there is no item.
        final MenuItem item = menu == null ? null : menu.findItem(R.id.menuRefresh);
		// While busy, the spinner replaces the refresh item. Both flags are checked, so a sync
		// followed by its load keeps it hidden throughout.
		if (isSyncing || isLoadingAlbums) {
			setSupportProgressBarIndeterminateVisibility(true);
			if (item != null && item.isVisible()) {
				item.setVisible(false);
			}
		} else {
			setSupportProgressBarIndeterminateVisibility(false);
			if (item != null && !item.isVisible()) {
				item.setVisible(true);
			}
		}
	}

	/**
	 * Never returns null. When albums is null it returns a new empty list, so adding to that
	 * result does not change the activity's state.
	 */
	public final ArrayList<Album> getAlbums() {
		return albums == null? new ArrayList<Album>(): albums;
	}

	/**
	 * Analytics activity tracking is started here and stopped in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance().activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		EasyTracker.getInstance().activityStop(this);
    }
}
