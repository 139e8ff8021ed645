/*
 * Lists the .mp3 files in the folder given by FileUtil.getPath(). A tap plays a file and a long
 * press offers rename or delete. onCreate finds the views first and then builds the list. After a
 * rename or delete, initListView runs again to rebuild the list. The play dialog works through
 * fields that showPlayDialog, playRecoding, the handler runnable and the dismiss listener all
 * share: player, pbPlay, duration and playClickNum. The dismiss listener stops and releases the
 * player and stops the progress updates.
 */
package com.renvono.callrecording.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvono.callrecording.R;
import com.renvono.callrecording.adapter.RecordingAdapter;
import com.renvono.callrecording.pojo.Recording;
import com.renvono.callrecording.utils.FileUtil;
import com.renvono.callrecording.utils.LogUtil;
import com.renvono.callrecording.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 录音界面
 */
public class RecordingActivity extends BaseActivity{

	TextView tvTitle;
	ListView lvRecording;
	RecordingAdapter adapter;
	private MediaPlayer player;
	private AlertDialog dialog;
	private ProgressBar pbPlay;
	/**
	 * Counts taps on the play button since the dialog opened: an odd count plays or resumes, an
	 * even count pauses. It is reset to 0 when a dialog opens and when playback completes.
	 */
	private int playClickNum = 0;
	/**
	 * Length of the recording in the open dialog, in whole seconds; the runnable divides by it to
	 * get percent progress.
	 */
	private int duration = 0;
	/**
	 * The same list the adapter shows, so a click position indexes straight into it.
	 */
	ArrayList<Recording> recordings;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording_activity);
		initView();
		initListView();
	}
	/**
	 * Reads the folder again and sets a new adapter, so this also serves as the refresh after a
	 * rename or delete.
	 */
	private void initListView(){
		recordings = getData();
		adapter = new RecordingAdapter(this,recordings);
		lvRecording.setAdapter(adapter);
		lvRecording.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPlayDialog(recordings.get(position));
			}
		});
		lvRecording.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showOnLongClickDialog(recordings.get(position).getName());
				// Returning true consumes the long press, so no further click handling runs for
				// it.
				return true;
			}
		});
	}
	private void showOnLongClickDialog(final String fileName) {
		// A local dialog, kept apart from the field the play dialog uses; the custom layout is set
		// on its window only after show().
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_recording_onlongclick);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the custom layout bring up the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		TextView tvDeleteFile = (TextView) window.findViewById(R.id.tvDeleteFile);
		TextView tvSetName = (TextView) window.findViewById(R.id.tvSetName);
		TextView tvCancel = (TextView) window.findViewById(R.id.tvCancel);
		TextView tvSure = (TextView)window.findViewById(R.id.tvSure);
		final EditText etInput = (EditText) window.findViewById(R.id.etInput);
		final LinearLayout llMenu = (LinearLayout) window.findViewById(R.id.llMenu);
		final LinearLayout llSetName = (LinearLayout) window.findViewById(R.id.llSetName);
		tvSetName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the menu for the rename form, prefilled with the current name.
				llMenu.setVisibility(View.GONE);
				llSetName.setVisibility(View.VISIBLE);
				etInput.setText(fileName);
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new name is used as typed, in the same directory. A name not ending in .mp3
				// disappears from the list on refresh, because getFileName keeps only .mp3 files.
				// A name that another file already has is refused, so that file is kept.
				File file = new File(FileUtil.getPath()+fileName);
				File newFile = new File(FileUtil.getPath()+etInput.getText().toString());
				dialog.dismiss();
				ToastUtil.show(!newFile.exists() && file.renameTo(newFile) ? "重命名成功" : "重命名失败");
				initListView();
			}
		});
		tvDeleteFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the path the same way getData does: the directory path and the name are
				// joined with no separator added.
				FileUtil.deleteFile(FileUtil.getPath()
						+fileName);
				dialog.dismiss();
				ToastUtil.show("删除成功");
				initListView();
			}
		});
	}

	private void initView() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("录音文件");
		lvRecording = (ListView)findViewById(R.id.lvRecording);
	}
	/**
	 * Pairs each name from getFileName with its full path, directory prefix plus name, in listing
	 * order.
	 */
	private ArrayList<Recording> getData() {
		ArrayList<Recording> recordings = new ArrayList<>();
		for (int i = 0 ;i<getFileName(FileUtil.getPath()).size() ;i++){
			Recording recording = new Recording();
			recording.setName(getFileName(FileUtil.getPath()).get(i));
			recording.setPath(FileUtil.getPath()+getFileName(FileUtil.getPath()).get(i));
			recordings.add(recording);
		}
		return recordings;
	}
	/**
	 * Keeps only plain files whose trimmed, lowercased name ends in ".mp3", so "A.MP3 " matches.
	 * The order is whatever listFiles returns, which is unspecified. A missing or unreadable
	 * directory gives no files.
	 */
	public static ArrayList<String> getFileName(String path){
		ArrayList<String> files = new ArrayList<>();
		File file = new File(path);
		File[] subFile = file.listFiles();
		for (int i = 0; subFile != null && i < subFile.length; i++)
		{
			// Directories are skipped even if their name ends in .mp3.
			if (!subFile[i].isDirectory())
			{
				// 判断是否为MP3结尾
				String filename = subFile[i].getName();
				if (filename.trim().toLowerCase().endsWith(".mp3"))
				{
					files.add(filename);
				}
			}
		}
		return files;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
	private void showPlayDialog(final Recording recording) {
		// Each dialog starts in the paused state, so the first tap plays.
		playClickNum = 0;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_play_recoding);
		window.setGravity(Gravity.CENTER);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Any dismissal ends playback and frees the player, so the next dialog starts with player
		// null and creates a fresh one.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LogUtil.i("Dialog消失");
				if(player != null){
					if(player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
					handler.removeCallbacks(runnable);
				}
			}
		});
		final ImageView ivPlay = (ImageView) window.findViewById(R.id.ivPlay);
		TextView tvFileName = (TextView) window.findViewById(R.id.tvFileName);
		TextView tvRecodingLength = (TextView) window.findViewById(R.id.tvRecodingLength);
		pbPlay = (ProgressBar) window.findViewById(R.id.pbPlay);
		// getAmrDuration returns 0 when the file cannot be prepared, which shows as 00:00.
		duration = getAmrDuration(recording.getPath());
		// Formats the length as mm:ss with zero padding; 75 seconds gives 75/60=1 and 75%60=15, so
		// "01:15", and 605 seconds gives "10:05". Minutes have no cap, so 6000 seconds shows
		// "100:00".
		if(duration/60<10) {
			tvRecodingLength.setText(
					duration%60<10?
							"0"+duration/60+":0"+duration%60:
							"0"+duration/60+":"+duration%60);
		}else {
			tvRecodingLength.setText(
					duration%60<10?
							duration/60+":0"+duration%60:
							duration/60+":"+duration%60);
		}

		tvFileName.setText(recording.getName());
		ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					playClickNum++;
					// An even count pauses and stops the progress loop; an odd count either
					// creates a player or resumes the paused one and restarts the loop.
					if(playClickNum%2==0){
						ivPlay.setImageResource(R.drawable.recording_play);
						if(player != null){
							if(player.isPlaying()) {
								player.pause();
								handler.removeCallbacks(runnable);
							}
						}
					}
					else{
						ivPlay.setImageResource(R.drawable.recording_pause);
						if(player == null)
						playRecoding(ivPlay,pbPlay,recording.getPath());
						else {
							player.start();
							handler.postDelayed(runnable,0);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Creates the shared player, prepares it synchronously, then starts playback and the progress
	 * loop. On completion the icon, tap count and bar are reset and the player is dropped, so the
	 * next tap starts over. Any failure shows a damaged-file toast and dismisses the dialog, which
	 * runs the dismiss listener.
	 */
	private void playRecoding(final ImageView ivPlay, final ProgressBar pbPlay, String path) {
		try {
			player = new MediaPlayer();
			if(player.isPlaying()){
				player.reset();
			}
			player.setDataSource(path);
			player.prepare();
			player.start();
			handler.post(runnable);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					ivPlay.setImageResource(R.drawable.recording_play);
					player.release();
					player = null;
					playClickNum = 0;
					pbPlay.setProgress(0);
					handler.removeCallbacks(runnable);
				}
			});
		}catch (Exception e){
			ToastUtil.show(context,"文件已损坏");
			dialog.dismiss();
		}
	}
	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread, so
	 * the runnable may update views.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (player != null && player.isPlaying()) {
				// Milliseconds over 1000 give seconds, and dividing by duration gives a fraction;
				// 30000 ms into a 120 s file gives 30/120*100 = 25.
				int progress = (int) ((((float) player.getCurrentPosition())/1000)/duration * 100);
				// Reposts every 50 ms until progress reaches 100, then fills the bar and stops.
				// The loop also ends once the player is paused or gone.
				if (progress < 100) {
					pbPlay.setProgress(progress);
					handler.postDelayed(runnable, 50);
				}else {
					pbPlay.setProgress(100);
					handler.removeCallbacks(runnable);
				}
			}
		}
	};
	/**
	 * Uses a throwaway MediaPlayer only to read the length and releases it on both paths. Integer
	 * division drops the fraction, so 59999 ms gives 59.
	 */
	private int getAmrDuration(String path) {
		int duration = 0;
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			//这里返回的是毫秒  需要除以1000 才能获得秒数
			duration = mediaPlayer.getDuration() / 1000;
			mediaPlayer.release();
		} catch (Exception e) {
			mediaPlayer.release();
		}
		return duration;
	}
}
