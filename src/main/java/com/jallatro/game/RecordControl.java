/*
 * Records microphone audio to an AAC file and plays a file back, holding at most one recorder and
 * one player in a shared singleton. A non-null recorder field is the "recording" state:
 * startRecord sets it, and stopRecord or a failed prepare clears it. Playback answers its Lua
 * callback only when the sound completes, and then frees both objects through releaseAll.
 */
package com.jallatro.game;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.IOException;

public class RecordControl {
	private static RecordControl instance;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private long startTime;

	public static RecordControl getInstance() {
		if (instance == null) {
			instance = new RecordControl();
		}
		return instance;
	}

	public void startRecord(String path) {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(path);
		try {
			recorder.prepare();
			recorder.start();
			// The clock is read only after start succeeds, so stopRecord measures from the moment
			// recording began. elapsedRealtime keeps counting through sleep and is not changed by
			// wall-clock edits.
			startTime = SystemClock.elapsedRealtime();
		} catch (IOException e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
		}
	}

	public boolean isRecording() {
		return recorder != null;
	}

	/** Returns the recorded time in milliseconds. */
	public long stopRecord() {
		recorder.stop();
		recorder.release();
		recorder = null;
		// This is the time from start to stop. For example, 2 s of elapsed clock gives 2000, which
		// the voice test expects to reach Lua as "2".
		return SystemClock.elapsedRealtime() - startTime;
	}

	public void playRecord(final String fileName, final int func) {
		player = new MediaPlayer();
		try {
			player.setDataSource(fileName);
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			// releaseAll drops the unprepared player, and no answer goes to func.
			releaseAll();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Resources are freed before Lua is told, so a new recording or playback started
				// from the callback finds both fields clear.
				releaseAll();
				SDKManager.answer(func, fileName);
			}
		});
		player.start();
	}

	public void releaseAll() {
		if (recorder != null) {
			// stopRecord also clears recorder, so an active recording is stopped and saved rather
			// than left open.
			stopRecord();
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
