/*
 * Runs a media browser service around one MediaSessionCompat, created in onCreate and released in
 * onDestroy, and publishes its token so clients can connect. Every client gets the same root, and
 * any non-empty parent id loads an empty list. Start intents other than the app's own command
 * action are passed to the session as media button events.
 */
package com.jalralin.playback;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.jalralin.baseutils.utils.AppLogger;

import java.util.Collections;
import java.util.List;

public class MediaPlaybackService extends MediaBrowserServiceCompat {
	private static final String TAG = "MediaPlaybackService";

	private MediaSessionCompat mediaSession;

	@Override
	public void onCreate() {
		super.onCreate();
		AppLogger.logError(TAG,"onCreate");
		// Init MediaSession
		mediaSession = new MediaSessionCompat(this, TAG);
		// Setting the token here, before any onGetRoot call, lets connecting clients receive the
		// session.
		setSessionToken(mediaSession.getSessionToken());
		mediaSession.setFlags(
				MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
						| MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
		mediaSession.setExtras(new Bundle());
	}

	@Override
	public void onDestroy() {
		AppLogger.logDebug(TAG,"onDestroy");
		mediaSession.release();
	}

	@Override
	public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
		AppLogger.logDebugFormatted(TAG,
				"OnGetRoot: clientPackageName=" + clientPackageName,
				"; clientUid=" + clientUid + " ; rootHints=", rootHints);
		// Allow everyone
		return new BrowserRoot("__ROOT__", null);
	}

	@Override
	public void onLoadChildren(@NonNull String parentMediaId,
			@NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
		AppLogger.logDebugFormatted(TAG,"OnLoadChildren: parentMediaId=", parentMediaId);

		// A null or empty parent id is answered with null instead of a list.
		if (TextUtils.isEmpty(parentMediaId)) {
			result.sendResult(null);
			return;
		}

		// detach lets a result be sent after this method returns; here it is sent at once with an
		// empty list.
		result.detach();

		List<MediaBrowserCompat.MediaItem> mediaItems = Collections.emptyList();

		result.sendResult(mediaItems);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			final String cmd = intent.getStringExtra("CMD_NAME");
			// Intents carrying the app's command action stop here and are not forwarded to the
			// session.
			if ("com.jalralin.instashot.ACTION_CMD".equals(action)) {
				if ("CMD_PAUSE".equals(cmd)) {
					// Pause command is not handled here
				}
			} else {
				MediaButtonReceiver.handleIntent(mediaSession, intent);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent, which the null check above covers.
		return START_STICKY;
	}
}
