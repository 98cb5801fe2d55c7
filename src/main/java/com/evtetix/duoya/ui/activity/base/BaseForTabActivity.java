/*
 * Base for tab screens whose title bar opens the Bluetooth screen on the left and the voice player
 * on the right. Before it opens the player, it copies the play history, ordered by date, into the
 * static PlayingInfo fields and starts at index 0, so the player begins at the first entry of that
 * list. Each resume refreshes the left icon to show whether MainActivity.mBluzManager exists.
 */
package com.evtetix.duoya.ui.activity.base;

import android.content.Intent;
import android.view.View;

import com.evtetix.duoya.MainActivity;
import com.evtetix.duoya.R;
import com.evtetix.duoya.comm.media.voiceplayer.PlayingInfo;
import com.evtetix.duoya.entity.SysStoryInfo;
import com.evtetix.duoya.player.comm.PlayerManager;
import com.evtetix.duoya.player.view.VoicePlayerMainActivity;
import com.evtetix.duoya.ui.activity.BlueToothMainActivity;

import java.util.ArrayList;

public class BaseForTabActivity extends BaseActivity {

    @Override
    public void titleLeftEvent(View view) {
        startActivity(new Intent(getApplicationContext(), BlueToothMainActivity.class));
    }

    @Override
    public void titleRightEvent(View view) {
        ArrayList<SysStoryInfo> musicList = PlayerManager.getPlayHistoryOrderByDate(true);

        // With a null or empty history, PlayingInfo keeps the list, track and index it already
        // held, and the player opens on those.
        if (musicList != null && musicList.size() > 0) {
            PlayingInfo.myMusicList = musicList;
            PlayingInfo.mp3Info = musicList.get(0);
            PlayingInfo.CURRENT_PLAY_INDEX = 0;
        }

        startActivity(new Intent(getApplicationContext(), VoicePlayerMainActivity.class));
    }


    @Override
    protected void onResume() {
        showBluzStatus();
        super.onResume();
    }

    public void showBluzStatus() {
        // The catch also absorbs the case where title_left_iv was never bound, as happens after
        // setLayoutNoOperation.
        try {
            if (MainActivity.mBluzManager == null) {
                title_left_iv.setImageResource(R.mipmap.bluetooth_btn_un);
            } else {
                title_left_iv.setImageResource(R.mipmap.bluetooth_btn);
            }
        } catch (Exception e) {
        }
    }

}
