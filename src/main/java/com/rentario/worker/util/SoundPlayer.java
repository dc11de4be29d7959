/*
 * Keeps at most one MediaPlayer in a field. play releases the previous one, then prepares a new
 * one asynchronously and lets that player's own listeners start and release it.
 */
package com.rentario.worker.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 播放订单的录音（网络地址）。准备好后开始播放，播完或出错即释放；
 * 新的播放会先停掉上一段。
 */
public class SoundPlayer {
    private static WorkerLogger logger = WorkerLogger.getInstance();
    private MediaPlayer mediaPlayer;

    public void play(String url) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release(mp);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                logger.error("sound error " + what + "," + extra + " : " + url);
                release(mp);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for this player.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            // prepareAsync returns at once and playback starts from onPrepared, so play never
            // blocks on the network.
            player.prepareAsync();
        } catch (IOException e) {
            logger.error("sound load failed : " + url, e);
            release(player);
        }
    }

    private void release(MediaPlayer mp) {
        mp.release();
        // The identity check keeps a late callback from an older player from clearing the field
        // that now holds a newer one.
        if (mediaPlayer == mp) {
            mediaPlayer = null;
        }
    }
}
