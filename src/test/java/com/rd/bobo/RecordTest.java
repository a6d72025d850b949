/*
 * Robolectric tests for RecordActivity's recorder, which keeps a still at each interval while it
 * records, and for FileListActivity's list of recorded videos. NetConfig.TIME is a static field
 * holding the interval in milliseconds, so the interval radios and the custom dialog change it for
 * the whole app. Camera frames are pushed by hand through the shadow camera, and the system clock
 * is advanced to cross an interval. Videos land in the RecordVideo folder. The file list plays a
 * video or uploads and deletes it, depending on the dialog button pressed.
 */
package com.rd.bobo;

import static com.rd.bobo.TestSupport.click;
import static com.rd.bobo.TestSupport.open;
import static com.rd.bobo.TestSupport.text;
import static com.rd.bobo.TestSupport.toast;
import static com.rd.bobo.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.callcar.adapter.Image;
import com.rd.callcar.config.NetConfig;
import com.rd.callcar.view.MovieRecorderView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Recording with stills at an interval, the recorded videos and their upload. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private Backend backend;
	/**
	 * The RecordVideo folder under external storage, where the videos are expected to land.
	 */
	private File videos;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		TestSupport.signIn(backend, RuntimeEnvironment.getApplication());
		videos = new File(Environment.getExternalStorageDirectory(), "RecordVideo");
	}

	private RecordActivity record() {
		return open(RecordActivity.class, null);
	}

	@Test
	public void recordingLeavesAVideoAndKeepsAStillEachInterval() throws Exception {
		RecordActivity activity = record();
		// radio2 sets a 10 s interval.
		click(activity, R.id.radio2);
		assertEquals(10000, NetConfig.TIME);
		click(activity, R.id.start_btn);
		assertEquals("停止录制", text(activity, R.id.start_btn));
		MovieRecorderView view = activity.findViewById(R.id.moive_rv);
		// The camera is read from the view's private mCamera field, so the test can call its
		// preview callback.
		Camera camera = ReflectionHelpers.getField(view, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame in the NV21 format takes width × height × 3 / 2 bytes. For example, a
		// 640 × 480 preview needs 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A frame right after the start keeps no still, because no interval has passed yet.
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(view.getArrayList().isEmpty());
		// After a full 10 s, the next frame keeps one still. The frame straight after it keeps
		// none, because the interval starts again.
		ShadowSystemClock.advanceBy(Duration.ofMillis(10000));
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(camera).invokePreviewCallback(frame);
		ArrayList<Image> stills = view.getArrayList();
		assertEquals(1, stills.size());
		assertTrue(stills.get(0).getFile().exists());
		// Stills are stored outside RecordVideo, so the folder ends up holding only the video.
		assertFalse(stills.get(0).getFile().getParentFile().equals(videos));
		click(activity, R.id.start_btn);
		assertEquals("开始录制", text(activity, R.id.start_btn));
		File[] recorded = videos.listFiles();
		assertEquals(1, recorded.length);
		assertTrue(recorded[0].getName().endsWith(".mp4"));
	}

	@Test
	public void intervalRadiosAndCustomInterval() throws Exception {
		RecordActivity activity = record();
		// radio4, radio3 and radio1 set 20, 15 and 5 seconds.
		int[] radios = { R.id.radio4, R.id.radio3, R.id.radio1 };
		int[] times = { 20000, 15000, 5000 };
		for (int i = 0; i < radios.length; i++) {
			click(activity, radios[i]);
			assertEquals(times[i], NetConfig.TIME);
		}
		String[] entries = { "", "4", "8" };
		String[] toasts = { "请输入隔断拍照的时间！", "输入隔断拍照的时间必须大于等于5秒！", null };
		for (int i = 0; i < entries.length; i++) {
			// radio1 is clicked before each try, so a rejected entry can be seen to leave the 5000
			// ms it set.
			click(activity, R.id.radio1);
			click(activity, R.id.radio5);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.etname)).setText(entries[i]);
			// An empty entry and an entry under 5 s each show a toast. An entry of 8 is accepted,
			// sets 8000 ms and relabels radio5.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestSupport.idle();
			if (toasts[i] != null) {
				assertEquals(toasts[i], toast());
				assertEquals(5000, NetConfig.TIME);
			}
		}
		assertEquals(8000, NetConfig.TIME);
		assertEquals("8秒", text(activity, R.id.radio5));
	}

	@Test
	public void recordedVideosAreListedUploadedAndPlayed() throws Exception {
		FileListActivity none = open(FileListActivity.class, null);
		assertEquals(0, ((ListView) none.findViewById(R.id.scroll)).getAdapter().getCount());
		// Two files are written, and b.mp4 holds 2048 bytes so that its size shows as 2.00KB.
		videos.mkdirs();
		byte[] bytes = "video bytes".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(videos, "a.mp4").toPath(), bytes);
		Files.write(new File(videos, "b.mp4").toPath(), new byte[2048]);
		FileListActivity activity = open(FileListActivity.class, null);
		ListView list = activity.findViewById(R.id.scroll);
		assertEquals(2, list.getAdapter().getCount());
		// The listing order is not fixed, so a is the index of a.mp4 and 1 - a is the index of
		// b.mp4.
		int a = new File(((com.rd.callcar.entity.FileItem) list.getAdapter().getItem(0)).getPath())
				.getName().equals("a.mp4") ? 0 : 1;
		TextView name = list.getAdapter().getView(a, null, list).findViewById(R.id.Text1);
		TextView size = list.getAdapter().getView(1 - a, null, list).findViewById(R.id.Text2);
		assertEquals("a.mp4", name.getText().toString());
		assertEquals("2.00KB", size.getText().toString());

		list.performItemClick(null, 1 - a, 1 - a);
		// The negative button plays the video with an ACTION_VIEW intent typed video/mp4, pointing
		// at the file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(new File(videos, "b.mp4").getPath(), play.getData().getPath());

		// With an empty usercode, the upload is refused. The progress dialog closes, and the video
		// and its row stay.
		BaseUtil.SaveBegin(activity, "usercode", "");
		list.performItemClick(null, a, a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing());
		assertTrue("a refused upload keeps the video", new File(videos, "a.mp4").exists());
		assertEquals(2, list.getAdapter().getCount());
		// With usercode "1", the upload succeeds, so the file is deleted and the list drops to one
		// row.
		BaseUtil.SaveBegin(activity, "usercode", "1");
		list.performItemClick(null, a, a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertFalse(new File(videos, "a.mp4").exists());
		// The backend received the exact bytes, the file name, the usercode in moblie and a
		// yyyy-MM-dd HH:mm:ss timestamp.
		Backend.Upload upload = backend.uploads.get(0);
		assertArrayEquals(bytes, upload.bytes);
		assertEquals("a.mp4", upload.fileName);
		assertEquals("1", upload.moblie);
		assertTrue(upload.time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}
}
