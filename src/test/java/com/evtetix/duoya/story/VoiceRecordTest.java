/*
 * Drives the voice-recording feature end to end under Robolectric: from the Mine tab it opens the
 * recordings list, records a clip against a fake microphone, names it, then plays, renames, hands
 * it to the post writer and deletes it. Before each test, setup mounts external storage, installs
 * the fake audio source and logs in. next() pops the activity each click started, so the test can
 * build that screen with the same intent. The helpers read Robolectric's latest dialog and latest
 * toast, so each check must follow right after the click that produced them.
 */
package com.evtetix.duoya.story;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtetix.duoya.MainApplication;
import com.evtetix.duoya.R;
import com.evtetix.duoya.Social.view.SocialTieZiWriteActivity;
import com.evtetix.duoya.TestEnv;
import com.evtetix.duoya.entity.VoiceRecordEntity;
import com.evtetix.duoya.ui.activity.UserVoiceAddActivity;
import com.evtetix.duoya.ui.activity.UserVoiceMainListActivity;
import com.evtetix.duoya.ui.tabs.TabMineMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record an original voice, manage it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordTest {
    /**
     * The application whose queue of started activities next() reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The microphone holds one buffer of silence at once, then delivers at its real rate (16-bit mono, 44.1 kHz).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // 44,100 samples/s × 2 bytes is 88,200 bytes/s, about 88 bytes per ms, so a
                    // 4,096-byte read sleeps 46 ms; only the first read, while reads is 0, returns
                    // at once.
                    Thread.sleep(reads++ == 0 ? 0 : size / 88);
                } catch (InterruptedException e) {
                    // An interrupted read reports no bytes instead of a full buffer.
                    return 0;
                }
                return size;
            }
        });
        TestEnv.login(TestEnv.USER, "123456");
    }

    private Intent next(Class<? extends Activity> cls) throws Exception {
        // Polls because the activity may start after the click returns; getNextStartedActivity
        // removes it from the queue, so the next call sees the following start.
        assertTrue(TestEnv.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Row i below the list's headers, as the list shows it. */
    private static View row(ListView list, int i) {
        // Index 0 is the first data row. Callers fetch a row again after the list data changes
        // rather than reuse an earlier view.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Opens the add screen, records until the raw file has sound, and stops. */
    private UserVoiceAddActivity recorded() throws Exception {
        UserVoiceAddActivity add = Robolectric.buildActivity(UserVoiceAddActivity.class, next(UserVoiceAddActivity.class)).setup().get();
        add.findViewById(R.id.iv_voice_add_status).performClick();
        // The screen's seconds count runs on SystemClock.sleep, which Robolectric does not wait for: the main looper
        // stays still until recording stops.
        File raw = new File(Environment.getExternalStorageDirectory(), "evtetix/duoya/record/test_audio_recorder_for_mp3.raw");
        // Up to 500 polls of 20 ms, about 10 s, leaving as soon as the raw file holds any bytes.
        for (int i = 0; i < 500 && raw.length() == 0; i++) {
            Thread.sleep(20);
        }
        add.findViewById(R.id.iv_voice_add_status).performClick();
        // The file is made off the UI thread: the screen answers at once, with the dialog up until the file is ready.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The success toast marks the encoded file as ready; the returned screen is still open,
        // and its next status click asks for a name.
        assertTrue(TestEnv.waitFor(() -> "获取音频文件成功".equals(ShadowToast.getTextOfLatestToast())));
        return add;
    }

    private static Dialog named(String name) {
        // Reads the most recent dialog, so it must be called right after the click that opened the
        // naming dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_dialog_content)).setText(name);
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        // Returned so callers can check whether a rejected name left the dialog open.
        return dialog;
    }

    @Test
    public void recordThenListPlayRenameHandToPostAndDelete() throws Exception {
        Robolectric.buildActivity(TabMineMainActivity.class).setup().get().findViewById(R.id.kuaileyuanchuang_layout).performClick();
        ActivityController<?> listScreen = Robolectric.buildActivity(UserVoiceMainListActivity.class, next(UserVoiceMainListActivity.class)).setup();
        listScreen.get().findViewById(R.id.title_right_iv).performClick();
        // Paused as it would be behind the add screen; it is resumed only after both takes, and
        // the test then waits for its rows.
        listScreen.pause();
        UserVoiceAddActivity add = recorded();
        add.findViewById(R.id.iv_voice_add_status).performClick();
        // An empty name keeps the dialog open and shows a prompt toast.
        assertTrue(named("").isShowing());
        assertEquals("请输入文件名", ShadowToast.getTextOfLatestToast());
        // Eleven characters, one over the 1–10 limit that the toast states.
        named("十一个字的名字太长了吧");
        assertEquals("名字为1-10个字符", ShadowToast.getTextOfLatestToast());
        named("宝宝晚安");
        assertTrue(add.isFinishing());
        // A valid name finishes the screen with the file path in the "src" extra, built from the
        // chosen name plus ".mp3".
        assertTrue(shadowOf(add).getResultIntent().getStringExtra("src").endsWith("/evtetix/duoya/record/宝宝晚安.mp3"));
        File mp3 = new File(shadowOf(add).getResultIntent().getStringExtra("src"));
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(mp3)) {
            // The two bytes checked next: for example, 0xFF then 0xFB passes, because 0xFB & 0xE0
            // is 0xE0.
            assertEquals(2, in.read(head));
        }
        // an MPEG audio frame's sync bits
        assertTrue(head[0] == (byte) 0xff && (head[1] & 0xe0) == 0xe0);
        // A second take may not take the first one's name, so the first stays as it was.
        listScreen.get().findViewById(R.id.title_right_iv).performClick();
        UserVoiceAddActivity again = recorded();
        again.findViewById(R.id.iv_voice_add_status).performClick();
        named("宝宝晚安");
        assertEquals("该名字已存在，请换一个名字", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        // The duplicate is refused: the screen stays open and the database still holds one record.
        assertEquals(1, MainApplication.dbUtils.findAll(VoiceRecordEntity.class).size());

        listScreen.resume();
        ListView list = (ListView) listScreen.get().findViewById(R.id.listView);
        // Data rows exist only once the count exceeds headers plus footers.
        assertTrue(TestEnv.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        View item = row(list, 0);
        assertEquals("宝宝晚安", ((TextView) item.findViewById(R.id.tv_item0)).getText().toString());
        // Registers the mp3 with the shadow player as 1000 ms long with no preparation delay, so
        // the play click can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        item.findViewById(R.id.iv_2).performClick();
        // Starting playback swaps the button image to the pause resource.
        assertEquals(R.mipmap.voice_add_list_pause, shadowOf(((ImageView) item.findViewById(R.id.iv_2)).getDrawable()).getCreatedFromResId());

        item.findViewById(R.id.iv_1).performClick();
        // iv_1 opens the row's actions, and story_2_layout starts a rename through the same naming
        // dialog.
        item.findViewById(R.id.story_2_layout).performClick();
        named("晚安曲");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        VoiceRecordEntity saved = MainApplication.dbUtils.findAll(VoiceRecordEntity.class).get(0);
        assertEquals("晚安曲.mp3", saved.getRecordFileName());
        // The rename moves the file on disk: the new path is a file and the old mp3 is gone.
        assertTrue(new File(saved.getRecordFilePath()).isFile() && !mp3.exists());

        // Waits until the list shows the new name, then fetches a fresh row.
        assertTrue(TestEnv.waitFor(() -> "晚安曲".equals(((TextView) row(list, 0).findViewById(R.id.tv_item0)).getText().toString())));
        item = row(list, 0);
        item.findViewById(R.id.story_0_layout).performClick();
        SocialTieZiWriteActivity write = Robolectric.buildActivity(SocialTieZiWriteActivity.class, next(SocialTieZiWriteActivity.class)).setup().get();
        // The post writer gets the renamed file's path in "srcPath" and shows the name followed by
        // two spaces.
        assertEquals(saved.getRecordFilePath(), write.getIntent().getStringExtra("srcPath"));
        assertTrue(((TextView) write.findViewById(R.id.voice_tv)).getText().toString().startsWith("晚安曲  "));

        item.findViewById(R.id.story_1_layout).performClick();
        // Confirming the delete removes the record, its file and finally its row.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(MainApplication.dbUtils.findAll(VoiceRecordEntity.class).isEmpty());
        assertTrue(!new File(saved.getRecordFilePath()).exists());
        assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount()));
    }
}
