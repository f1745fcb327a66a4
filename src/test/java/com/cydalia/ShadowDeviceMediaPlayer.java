/*
 * Turns file-descriptor sources into DataSource keys built from the offset and length. It gives
 * any source not yet described a default MediaInfo before ShadowMediaPlayer takes it, so preparing
 * and playing the app's sound succeeds.
 */
package com.cydalia;

import java.io.FileDescriptor;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.media.MediaPlayer;

/**
 * The device's media player: it plays any sound the app hands it (R.raw.beep), where Robolectric's
 * plays only the sources a test has described.
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
	@Override
	@Implementation
	protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		// The key looks like "fd:128+4000", so two raw resources at different offsets get distinct
		// keys.
		setDataSource(DataSource.toDataSource("fd:" + offset + "+" + length));
	}

	@Override
	public void doSetDataSource(DataSource source) {
		// Media info that a test has registered itself is kept, not overwritten.
		if (getMediaInfo(source) == null) {
			addMediaInfo(source, new MediaInfo());
		}
		super.doSetDataSource(source);
	}
}
