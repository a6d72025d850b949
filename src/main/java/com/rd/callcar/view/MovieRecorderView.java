/*
 * Camera preview with video recording and periodic stills. The surface callbacks open the camera
 * and start the preview when the surface appears, and release everything when it goes away. record
 * creates a new mp4 in RecordVideo, hands the unlocked camera to a MediaRecorder and starts it.
 * stop ends recording, locks the camera again and calls the finish listener. While a recorder
 * exists, onPreviewFrame turns at most one preview frame per NetConfig.TIME milliseconds into a
 * JPEG in RecordImage and appends it to arrayList.
 */
package com.rd.callcar.view;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.rd.bobo.R;
import com.rd.callcar.adapter.Image;
import com.rd.callcar.config.NetConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 录像控件：视频存到 RecordVideo/，录制时每隔 NetConfig.TIME 毫秒截一张图存到 RecordImage/
 */
public class MovieRecorderView extends LinearLayout implements SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private SurfaceHolder mSurfaceHolder;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private File mRecordFile;
	private OnRecordFinishListener mOnRecordFinishListener;
	/**
	 * Elapsed-realtime of the last still. It is reset when recording starts, so the first still
	 * comes one full interval later.
	 */
	private long mLastStill;
	/**
	 * Stills from every recording of this view. The list is not cleared in this class, and its
	 * size also numbers the next still file.
	 */
	private ArrayList<Image> arrayList = new ArrayList<Image>();

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.moive_recorder_view, this);
		mSurfaceHolder = ((SurfaceView) findViewById(R.id.surfaceview)).getHolder();
		mSurfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			initCamera();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		destroy();
	}

	private void initCamera() throws IOException {
		// Does nothing when the camera is already open, so surfaceCreated and record can both call
		// it.
		if (mCamera == null) {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		}
	}

	public void record(OnRecordFinishListener onRecordFinishListener) {
		mOnRecordFinishListener = onRecordFinishListener;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "RecordVideo");
			dir.mkdirs();
			// createTempFile adds a unique part to the name, so each recording gets its own file.
			mRecordFile = File.createTempFile("recording", ".mp4", dir);
			initCamera();
			// Unlocking lets MediaRecorder take over the camera; stop locks it again for this
			// process.
			mCamera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			// MediaRecorder needs this order: sources, then output format, then encoders and
			// output file, then prepare and start.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(mRecordFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			mLastStill = SystemClock.elapsedRealtime();
		} catch (IOException e) {
			e.printStackTrace();
			// If the recorder was already created, stop tears it down and still calls the finish
			// listener.
			stop();
		}
	}

	public void stop() {
		if (mMediaRecorder != null) {
			try {
				// MediaRecorder.stop throws when no valid data was recorded, for example right
				// after start. The exception is swallowed so that release and relock still run.
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			mCamera.lock();
			if (mOnRecordFinishListener != null) {
				mOnRecordFinishListener.onRecordFinish();
			}
		}
	}

	public void destroy() {
		stop();
		if (mCamera != null) {
			// Clearing the preview callback first stops onPreviewFrame from being called on a
			// released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mMediaRecorder == null
				|| SystemClock.elapsedRealtime() - mLastStill < NetConfig.TIME) {
			return;
		}
		// Timing restarts from this frame, so stills stay at least NetConfig.TIME apart even when
		// frames arrive late.
		mLastStill = SystemClock.elapsedRealtime();
		Camera.Size size = camera.getParameters().getPreviewSize();
		File dir = new File(Environment.getExternalStorageDirectory(), "RecordImage");
		dir.mkdirs();
		// The still's name comes from the video name and the current list size. For example,
		// recording123.mp4 with two stills already taken gives recording123_2.jpg.
		File file = new File(dir, mRecordFile.getName().replace(".mp4", "_"
				+ arrayList.size() + ".jpg"));
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Frames are read as NV21, the default preview format, and the whole frame is
			// compressed at quality 80.
			new YuvImage(data, ImageFormat.NV21, size.width, size.height, null)
					.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, out);
			out.close();
			// The still is added only after its file is fully written. A failed still leaves no
			// entry, and the next one reuses its index.
			arrayList.add(new Image(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Image> getArrayList() {
		return arrayList;
	}

	public interface OnRecordFinishListener {
		public void onRecordFinish();
	}
}
