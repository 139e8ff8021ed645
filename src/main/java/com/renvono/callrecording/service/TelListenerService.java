package com.renvono.callrecording.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renvono.callrecording.utils.ContactUtil;
import com.renvono.callrecording.utils.FileUtil;
import com.renvono.callrecording.utils.PhoneUtil;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 来电录音服务: records each incoming call from answer to hang-up into FileUtil.getPath() as
 * number_yyyyMMdd_HHmmss.mp3. With recording option 1 only numbers outside the contacts are
 * recorded.
 */
public class TelListenerService extends Service {
    private TelephonyManager telephonyManager;
    private MediaRecorder recorder;
    private String incomingNumber;

    private PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingNumber = phoneNumber;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (incomingNumber != null && isRecord(incomingNumber)) {
                        startRecording(incomingNumber);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    stopRecording();
                    incomingNumber = null;
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        stopRecording();
        super.onDestroy();
    }

    /**
     * 是否录音: option 1 (仅陌生电话) skips numbers found in the contacts
     */
    private boolean isRecord(String phoneNumber) {
        if ((Integer) SharedUtil.getData(ShareKey.recordingOptions, 0) == 1) {
            ArrayList<String> contacts = ContactUtil.getPhoneNum();
            if (contacts != null) {
                for (String contact : contacts) {
                    if (PhoneUtil.isIdentical(contact, phoneNumber)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private void startRecording(String phoneNumber) {
        String name = phoneNumber + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp3";
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(FileUtil.getPath() + name);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecording();
        }
    }

    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
