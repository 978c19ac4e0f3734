/*
 * Encodes the renderer's replayed frames as H.264 and muxes them with a looped AAC track into one
 * MP4. startRecording parses the ADTS asset into raw AAC payloads and an audio MediaFormat,
 * registers this object as the view's frame listener and starts the renderer recording. Each frame
 * callback creates the encoder and muxer on first use, queues the NV12 bytes with their timestamp
 * and drains encoded output into the muxer. The muxer starts once the encoder's output format is
 * known, adding both tracks in that one step. On the frame flagged last, the encoder is drained to
 * end of stream, audio is written up to that frame's time, and the file is closed before the
 * listener hears of it.
 */
package com.velvavan.HauntedFaceFree;

import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the display screen's face as an MP4 (API 18 and later). startRecording starts the
 * renderer's recording; after stopRecording the renderer replays the take and hands every frame
 * (NV12, the view's full size, its time in seconds) to this controller, which encodes it with
 * MediaCodec and muxes it with the AAC frames of the given asset into mp4Path. The file is
 * finished before the last frame's callback returns.
 */
public class VideoController implements DemoGLSurfaceView.GLSurfaceCallbackListener {
	private static final String VIDEO_MIME = "video/avc";
	/**
	 * Only a hint to the encoder; sample times come from each callback's duration.
	 */
	private static final int FRAME_RATE = 12;
	/* sampling rates by ADTS frequency index */
	private static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

	/**
	 * Set by startRecording and read by startEncoder, so every take overwrites the same file.
	 */
	public String mp4Path;

	public interface VideoGenCallbackListener {
		void callbackVideoGenFinished();
	}

	private DemoGLSurfaceView view;
	private VideoGenCallbackListener listener;
	/**
	 * Stays null when the asset's first bytes are no ADTS header, and then the movie gets no audio
	 * track.
	 */
	private MediaFormat audioFormat;
	/**
	 * Payloads without their ADTS headers, in stream order; finish loops over them.
	 */
	private final List<byte[]> audioFrames = new ArrayList<byte[]>();
	private MediaCodec encoder;
	private MediaMuxer muxer;
	/**
	 * -1 means not added yet; videoTrack >= 0 also means the muxer has been started.
	 */
	private int videoTrack = -1, audioTrack = -1;
	/**
	 * Reused for every dequeueOutputBuffer; drain reads its flags and size right after each
	 * dequeue.
	 */
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

	public VideoController() {
	}

	public void startRecording(DemoGLSurfaceView view, AssetFileDescriptor afd, VideoGenCallbackListener listener) {
		this.view = view;
		this.listener = listener;
		readAdts(afd);
		mp4Path = Const.sdcardAppWorkDir + "/zbmov.mp4";
		view._glSurfaceViewCallbackListener = this;
		view.mRenderer.startVideoRecording();
	}

	public void stopRecording() {
		view.mRenderer.stopVideoRecording();
	}

	/** Reads the AAC frames of an ADTS stream and the audio format their headers give. */
	private void readAdts(AssetFileDescriptor afd) {
		// Cleared so a second recording does not keep frames or a format from the previous asset.
		audioFormat = null;
		audioFrames.clear();
		try {
			FileInputStream in = afd.createInputStream();
			byte[] data = new byte[(int) afd.getLength()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) off += n;
			in.close();
			int p = 0;
			// Parses only while each frame starts with the 12-bit 0xFFF sync word and has a full
			// 7-byte header; the first mismatch ends parsing.
			while (p + 7 <= off && (data[p] & 0xff) == 0xff && (data[p + 1] & 0xf0) == 0xf0) {
				// protection_absent set means no CRC and a 7-byte header; clear means a 2-byte CRC
				// follows, making 9.
				int headerLen = (data[p + 1] & 0x01) != 0 ? 7 : 9;
				int profile = (data[p + 2] >> 6) & 0x03;
				int freqIndex = (data[p + 2] >> 2) & 0x0f;
				int channels = ((data[p + 2] & 0x01) << 2) | ((data[p + 3] >> 6) & 0x03);
				// 13-bit length that includes the header, e.g. low bits 01 of byte 3, byte 4 0x20
				// and top bits 100 of byte 5 give 2048 + 256 + 4 = 2308.
				int frameLen = ((data[p + 3] & 0x03) << 11) | ((data[p + 4] & 0xff) << 3) | ((data[p + 5] >> 5) & 0x07);
				// A truncated or malformed frame ends parsing; frames already read are kept.
				if (frameLen < headerLen || p + frameLen > off || freqIndex >= ADTS_RATES.length) break;
				if (audioFormat == null) {
					audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", ADTS_RATES[freqIndex], channels);
					// AudioSpecificConfig: object type (ADTS profile + 1), frequency index and
					// channel count; e.g. profile 1, index 4, 2 channels gives 0x1210, bytes 0x12
					// 0x10.
					int asc = ((profile + 1) << 11) | (freqIndex << 7) | (channels << 3);
					audioFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[] {(byte) (asc >> 8), (byte) asc}));
				}
				byte[] frame = new byte[frameLen - headerLen];
				System.arraycopy(data, p + headerLen, frame, 0, frame.length);
				audioFrames.add(frame);
				p += frameLen;
			}
		} catch (IOException e) {
			Log.e("VIDEO CONTROLLER", "cannot read the audio asset: " + e);
		}
	}

	@Override
	public void callbackGLViewVideoFrameImage(int imgw, int imgh, int contentLen, double duration, byte[] imgData, boolean isFinish) {
		try {
			if (encoder == null) startEncoder(imgw, imgh);
			// Seconds to microseconds, e.g. 0.5 becomes 500000.
			long timeUs = (long) (duration * 1000000.0);
			// Waits up to 100 ms; when no input buffer comes free the frame is not queued, but
			// drain still runs.
			int in = encoder.dequeueInputBuffer(100000);
			if (in >= 0) {
				ByteBuffer buf = encoder.getInputBuffer(in);
				buf.clear();
				// Copies no more than contentLen, the array or the buffer's free space, whichever
				// is smallest.
				int len = Math.min(contentLen, Math.min(imgData.length, buf.remaining()));
				buf.put(imgData, 0, len);
				// Only the last frame carries END_OF_STREAM, which lets drain wait for the
				// encoder's final output.
				encoder.queueInputBuffer(in, 0, len, timeUs, isFinish ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
			}
			drain(isFinish, timeUs);
			if (isFinish) finish(timeUs);
		} catch (Exception e) {
			Log.e("VIDEO CONTROLLER", "encoding failed: " + e);
			release();
		}
	}

	private void startEncoder(int w, int h) throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, w, h);
		// Semi-planar 4:2:0 is the NV12 layout the frames arrive in.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		// Four bits per pixel, e.g. 320x480 gives 614400 bits per second.
		format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		encoder.start();
		new java.io.File(mp4Path).getParentFile().mkdirs();
		new java.io.File(mp4Path).delete();
		muxer = new MediaMuxer(mp4Path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		// Reset so startMuxer adds tracks to this new muxer.
		videoTrack = -1;
	}

	/** Moves encoded output into the muxer; at the end of the stream waits for the last of it. */
	private void drain(boolean endOfStream, long lastTimeUs) {
		// At end of stream each try waits up to 10 ms, so it gives up after about a second;
		// otherwise it returns as soon as nothing is ready.
		for (int tries = 0; tries < 100; tries++) {
			int out = encoder.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
			if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) return;
				continue;
			}
			if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				startMuxer(encoder.getOutputFormat());
				continue;
			}
			if (out < 0) continue;
			ByteBuffer data = encoder.getOutputBuffer(out);
			// Codec config data travels in the output format passed to addTrack, so it is not
			// written as a sample.
			if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) info.size = 0;
			if (info.size > 0) {
				// Starts the muxer if data comes before any format-changed event.
				if (videoTrack < 0) startMuxer(encoder.getOutputFormat());
				data.position(info.offset);
				data.limit(info.offset + info.size);
				muxer.writeSampleData(videoTrack, data, info);
			}
			// Each dequeued buffer goes back to the encoder, written or not.
			encoder.releaseOutputBuffer(out, false);
			if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
		}
	}

	private void startMuxer(MediaFormat videoFormat) {
		// Tracks can only be added before start, so both are added here once.
		if (videoTrack >= 0) return;
		videoTrack = muxer.addTrack(videoFormat);
		audioTrack = audioFormat != null ? muxer.addTrack(audioFormat) : -1;
		muxer.start();
	}

	/** Writes the asset's audio over the length of the movie, then closes the file. */
	private void finish(long lastTimeUs) {
		if (videoTrack >= 0 && audioTrack >= 0 && !audioFrames.isEmpty()) {
			// An AAC frame holds 1024 samples; at 44100 Hz that is 23219 µs.
			long frameUs = 1024L * 1000000L / audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
			MediaCodec.BufferInfo ai = new MediaCodec.BufferInfo();
			int i = 0;
			// Audio runs from 0 through lastTimeUs, wrapping by modulo when the asset is shorter;
			// 2 s at 44100 Hz writes 87 frames.
			for (long t = 0; t <= lastTimeUs; t += frameUs, i++) {
				byte[] frame = audioFrames.get(i % audioFrames.size());
				ai.set(0, frame.length, t, MediaCodec.BUFFER_FLAG_KEY_FRAME);
				muxer.writeSampleData(audioTrack, ByteBuffer.wrap(frame), ai);
			}
		}
		// A muxer can only be stopped once started.
		if (videoTrack >= 0) muxer.stop();
		release();
		// Called after release, so the file is closed when the listener runs.
		if (listener != null) listener.callbackVideoGenFinished();
	}

	/**
	 * Nulls both fields so a later frame reinitialises; stop is caught because a codec in an error
	 * state throws.
	 */
	private void release() {
		if (encoder != null) {
			try {
				encoder.stop();
			} catch (IllegalStateException e) {
				Log.e("VIDEO CONTROLLER", "encoder already stopped: " + e);
			}
			encoder.release();
			encoder = null;
		}
		if (muxer != null) {
			muxer.release();
			muxer = null;
		}
	}
}
