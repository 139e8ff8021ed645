/*
 * Shows a list of posts, each with author, title, body, comment count and an optional attached
 * recording, and lets each row's play icon drive one MediaPlayer shared by the whole adapter. Two
 * fields hold the playback state: playTag is the list position that owns the player, and
 * playClickNum counts clicks on that row. getView reads both fields to pick each row's icon. The
 * click listener uses them to choose between starting, pausing, resuming and recreating the
 * player. playRecoding builds the player and prepares it asynchronously, and the completion
 * callback resets the state. release drops the player, and the fragment below calls it when it
 * replaces the adapter and when its view is destroyed.
 */
package com.renvono.callrecording.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvono.callrecording.R;
import com.renvono.callrecording.pojo.Resolution;
import com.renvono.callrecording.utils.API;
import com.renvono.callrecording.utils.ImgUtil;
import com.renvono.callrecording.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeResolutionAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so rows the fragment appends to this same list show up after
     * notifyDataSetChanged.
     */
    private ArrayList<Resolution> resolutions;
    /**
     * The one player for all rows. It is null before the first play, after completion, after a
     * failed setDataSource and after release.
     */
    private MediaPlayer player;
    /**
     * -1 means no row owns playback, so the first click on any row starts a new player.
     */
    private int playTag = -1;
    /**
     * Counts clicks on the owning row, the one that started its playback included. Even counts pause
     * and odd counts resume, or recreate the player if it has been released.
     */
    private int playClickNum = 0;
    /**
     * Length the prepared player reports, in milliseconds.
     */
    private int duration = 0;

    public HomeResolutionAdapter(Context context, ArrayList<Resolution> resolutions) {
        this.context = context;
        this.resolutions = resolutions;
    }

    @Override
    public int getCount() {
        return resolutions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as its tag, so only a fresh inflate
        // creates one.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_resolution, null);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final copy for the click listener, so its icon changes go to the ImageView bound in this
        // call.
        final ViewHolder clickHolder = holder;
        // Views are looked up again on every bind, so the holder always points at this
        // convertView's children.
        holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
        holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        holder.tvRecoTitle = (TextView) convertView.findViewById(R.id.tvRecoTitle);
        holder.tvContont = (TextView) convertView.findViewById(R.id.tvContont);
        holder.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
        holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
        holder.ivHeadImg = (ImageView) convertView.findViewById(R.id.ivHeadImg);
        holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
        holder.rlRecoView = (RelativeLayout) convertView.findViewById(R.id.rlRecoView);
        holder.tvRecoDate = (TextView) convertView.findViewById(R.id.tvRecoDate);

        final Resolution resolution = resolutions.get(position);
        holder.tvName.setText(resolution.getUser_name());
        ImgUtil.setImgUrl(holder.ivHeadImg, API.getHeadImgPath(resolution.getCuid()));
        holder.tvTitle.setText(resolution.getTitle());
        // The recording block shows only for posts with a recording path.
        if (resolution.getRes() != null) {
            try {
                holder.rlRecoView.setVisibility(View.VISIBLE);
                // The name is split on underscores and parts two and three are reformatted, e.g.
                // "x_12345678_1430" gives title "x" and "14:30 34/56/78".
                String[] time = resolution.getRes_name().split("_");
                LogUtil.i(Arrays.toString(time));
                holder.tvRecoTitle.setText(time[0]);
                holder.tvRecoDate.setText(time[2].substring(0, 2) + ":" + time[2].substring(2, 4) + " "
                    + time[1].substring(2, 4) + "/" + time[1].substring(4, 6) + "/" + time[1].substring(6, 8));
            } catch (Exception e) {
                // Any failure above lands here and falls back to the raw name with an empty date,
                // for example fewer than three parts, a part too short for its substring, or a
                // null name. The block stays visible either way.
                holder.tvRecoTitle.setText(resolution.getRes_name());
                holder.tvRecoDate.setText("");
            }
        } else {
            holder.rlRecoView.setVisibility(View.GONE);
        }
        holder.tvContont.setText(resolution.getContent());
        holder.tvCommentNum.setText(resolution.getNum_comment() + "评论");
        // Keeps only the text before the first space, e.g. "a b" shows "a". With no space the
        // whole string shows.
        holder.tvTime.setText(resolution.getCtime().split(" ")[0]);
        // Every bind sets the icon from the playback state, so a recycled row never keeps another
        // row's pause icon and the playing row shows its own.
        holder.ivPlay.setImageResource(playTag == position && playClickNum % 2 == 1 ? R.drawable.suspend : R.drawable.play);
        // A new listener is set on each bind, so it captures this bind's position and resolution.
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on a row that doesn't own playback releases any existing player,
                // whatever its state, and hands ownership to this row with a count of 1.
                if (playTag != position) {
                    if (player != null) {
                        player.release();
                        player = null;
                    }
                    clickHolder.ivPlay.setImageResource(R.drawable.suspend);
                    playRecoding(clickHolder.ivPlay, API.getRecoPath(resolution.getRes()));

                    playTag = position;
                    playClickNum = 1;
                } else if (playTag == position) {
                    try {
                        playClickNum++;
                        if (playClickNum % 2 == 0) {
                            clickHolder.ivPlay.setImageResource(R.drawable.play);
                            if (player != null && player.isPlaying()) {
                                player.pause();
                            }
                        } else {
                            clickHolder.ivPlay.setImageResource(R.drawable.suspend);
                            // A null player here means it completed or failed, so the same row
                            // rebuilds it from its path instead of resuming.
                            if (player == null) {
                                playRecoding(clickHolder.ivPlay, API.getRecoPath(resolution.getRes()));
                            } else {
                                player.start();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is only printed; the incremented count and the icon
                        // already set both stay.
                        e.printStackTrace();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Creates a new player in the player field for the given path. The prepared callback starts
     * playback and the completion callback resets the state.
     */
    private void playRecoding(final ImageView ivPlay, String path) {
        try {
            LogUtil.i("音频路径: " + path);
            player = new MediaPlayer();
            player.setDataSource(path);
            // Preparation runs in the background and the call returns at once. Playback begins
            // only when onPrepared fires.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    duration = mp.getDuration();
                    LogUtil.i("音频总时长: " + duration);
                    mp.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is released and the count drops to 0 while playTag
                    // is kept. The next click on this row then counts 1, which is odd, and finds a
                    // null player, so it rebuilds the player.
                    ivPlay.setImageResource(R.drawable.play);
                    player.release();
                    player = null;
                    playClickNum = 0;
                }
            });
        } catch (IOException e) {
            // If setDataSource fails, the player is dropped, so the next play click tries again.
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    /**
     * Stops and drops the shared player when the list's screen goes.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // With -1, the next click on any row takes the new-player branch and resets the count
        // there.
        playTag = -1;
    }

    /**
     * Stored as the row view's tag so recycled rows skip creating a holder.
     */
    class ViewHolder {
        TextView tvName, tvTitle, tvRecoTitle, tvContont, tvCommentNum, tvTime,
                tvRecoDate;
        ImageView ivHeadImg, ivPlay;
        RelativeLayout rlRecoView;
    }
}
