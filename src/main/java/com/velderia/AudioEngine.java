/*
 * Generates and streams sound. init() opens one AudioTrack that is already playing, the play calls
 * write PCM into it, and pause, resume and release all act on that same track. playEffect builds a
 * sine tone and writes it through playLoop.
 */
package com.velderia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * The engine's sound output: one streaming AudioTrack for 16-bit stereo PCM at 44100 Hz. Before
 * init() and after release() every call does nothing and the play calls return 0.
 */
public class AudioEngine
{
	private static final int sampleRate = 44100;
	private AudioTrack track = null;

	public void init()
	{
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The minimum buffer size is used as it is. In stream mode each write blocks until its
		// bytes are queued, so the play calls return only after their data is handed over.
		track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
		track.play();
	}

	public void pause()
	{
		if(track != null)
			track.pause();
	}

	public void resume()
	{
		if(track != null)
			track.play();
	}

	public void release()
	{
		if(track != null)
		{
			track.release();
			track = null;
		}
	}

	/**
	 * Writes the PCM buffer numLoop times and returns the bytes written.
	 */
	public int playLoop(int numLoop, byte[] buffer)
	{
		int written = 0;
		if(track != null && buffer != null)
		{
			for(int i = 0; i < numLoop; i++)
				written += track.write(buffer, 0, buffer.length);
		}
		return written;
	}

	/**
	 * Plays a tone of frequency Hz, lengthMs long, at volume percent, numLoop times.
	 */
	public int playEffect(int frequency, int lengthMs, int volume, int numLoop)
	{
		// Worked example for 440 Hz over 100 ms: 44100 * 100 / 1000 = 4410 frames, and 4 bytes per
		// frame (two 16-bit channels) gives 17640 bytes per loop.
		int frames = sampleRate * lengthMs / 1000;
		byte[] tone = new byte[frames * 4];
		for(int f = 0; f < frames; f++)
		{
			// Volume scales the peak linearly, so at 50 the loudest sample is about 32767 / 2 =
			// 16383.
			short sample = (short) (Math.sin(2 * Math.PI * frequency * f / sampleRate) * Short.MAX_VALUE * volume / 100);
			// Little-endian, the same sample on the left and the right channel
			tone[4 * f] = tone[4 * f + 2] = (byte) sample;
			tone[4 * f + 1] = tone[4 * f + 3] = (byte) (sample >> 8);
		}
		return playLoop(numLoop, tone);
	}
}
