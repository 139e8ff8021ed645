/*
 * Settings screen whose main switch mirrors a stored flag for whether the call-listening service
 * should run, and starts or stops that service. Turning it on saves the flag and starts the
 * service at once. Turning it off first snaps the switch back on and stops the service only after
 * the user confirms in a dialog. A second switch is forced on with listeners that do nothing, and
 * the recording-option row has no click action.
 */
package com.renvono.callrecording.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvono.callrecording.R;
import com.renvono.callrecording.service.TelListenerService;
import com.renvono.callrecording.utils.DialogButtonListener;
import com.renvono.callrecording.utils.DialogUtil;
import com.renvono.callrecording.utils.ShareKey;
import com.renvono.callrecording.utils.SharedUtil;
import com.renvono.callrecording.weight.SwitchView;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    TextView tvTitle;
    SwitchView switchService;
    SwitchView switchService0;
    RelativeLayout rlRecordingOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_activity);
        initView();
        switchService();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("设置");
        switchService = (SwitchView) findViewById(R.id.switchService);
        switchService0 = (SwitchView) findViewById(R.id.switchService0);
        rlRecordingOption = (RelativeLayout) findViewById(R.id.rlRecordingOption);
        rlRecordingOption.setOnClickListener(this);
    }

    private void switchService() {
        // Defaults to false when the key has never been saved, so the switch then starts off.
        boolean isRunService = (Boolean) SharedUtil.getData(ShareKey.isRunService, false);
        if (isRunService) {
            switchService.setState(true);
        } else {
            switchService.setState(false);
        }
        switchService.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                SharedUtil.saveData(ShareKey.isRunService, true);
                Intent intent = new Intent(context, TelListenerService.class);
                startService(intent);
            }

            @Override
            public void toggleToOff() {
                // The switch is put back on before asking, so a cancelled dialog leaves it
                // matching the stored flag, which is still true; only sure() turns it off.
                switchService.setState(true);
                DialogUtil dialogUtil = new DialogUtil();
                dialogUtil.show(context, R.drawable.off_service, "确认关闭服务吗?", new DialogButtonListener() {
                    @Override
                    public void sure() {
                        // The flag and the service change together, so the state read in onCreate
                        // stays in step with the service.
                        switchService.setState(false);
                        SharedUtil.saveData(ShareKey.isRunService, false);
                        Intent intent = new Intent(context, TelListenerService.class);
                        context.stopService(intent);
                    }

                    @Override
                    public void cancel() {
                        switchService.setState(true);
                    }
                });
            }
        });

        // Always shown on; toggling it changes nothing beyond the view itself.
        switchService0.setState(true);
        switchService0.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
            }

            @Override
            public void toggleToOff() {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlRecordingOption://录音选项
                break;
        }
    }

}
