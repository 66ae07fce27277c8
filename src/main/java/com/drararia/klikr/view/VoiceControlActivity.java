/*
 * Voice control screen. It opens the platform speech recognizer on the first resume and on each
 * microphone tap, and feeds the top recognized phrase, or the text typed in etInput, to
 * VoiceControlManger.analyzeSentence. The manager answers through its callback: replies for
 * certain states are appended to the message list on the UI thread, and device commands go to
 * presenter.sendCmd, whose results return via receiveCmdCallBack. The "type" intent extra picks
 * the manager's target flag and device. "fromRoom" decides whether a screen-state receiver is
 * registered, and onDestroy undoes only what initView set up.
 */
package com.drararia.klikr.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelsanix.bluetoothlib.util.KLog;
import com.drararia.klikr.R;
import com.drararia.klikr.adapter.VoiceControlAdapter;
import com.drararia.klikr.bean.DeviceListBean;
import com.drararia.klikr.bean.RoomInfo;
import com.drararia.klikr.bean.VoiceReplyBean;
import com.drararia.klikr.db.MyDbUtils;
import com.drararia.klikr.presenter.VoiceControlPresenter;
import com.drararia.klikr.utils.MyStrUtils;
import com.drararia.klikr.utils.PreferenceUtils;
import com.drararia.klikr.view.dialog.MessageDialog;
import com.drararia.klikr.voice.TestStr;
import com.drararia.klikr.voice.VoiceControlManger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class VoiceControlActivity extends BaseActivity {

    /**
     * Equals the literal 1001 that startVoiceRecognitionActivity passes and onActivityResult
     * checks; those two literals must stay equal or recognition results are ignored.
     */
    private final int VOICE_RECOGNITION_REQUEST_CODE = 1001;
    private final String SPEECH_PROMPT = "Please speak.";
    @InjectView(R.id.iv_voice)
    ImageView ivVoice;
    @InjectView(R.id.iv_back)
    ImageView iv_back;
    @InjectView(R.id.lv_msg)
    ListView lvMsg;
    @InjectView(R.id.test)
    TextView test;
    @InjectView(R.id.etInput)
    EditText etInput;
    @InjectView(R.id.btnSend)
    Button btnSend;
    private MessageDialog messageDialog;
    private boolean fromRoom;
    private VoiceControlManger controlManger;
    private List<RoomInfo> list;
    private List<VoiceReplyBean> voiceList;
    private VoiceControlAdapter adapter;
    private VoiceControlPresenter presenter;
    /**
     * False until the first onResume. It keeps the recognizer from being relaunched on every later
     * resume, including the resume that follows the recognizer's own result.
     */
    private boolean first;
    private int type;
    /**
     * Turning the screen off drops the presenter's connection; the other three actions are only
     * logged.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                KLog.d( "screen on");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                KLog.d( "screen off");
                presenter.disConnection();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                KLog.d( "screen unlock");
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                KLog.i(" receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter is only created in initPresenter, so super.onCreate must have called it by
        // this point.
        presenter.addConnectionNotification();
    }

    @Override
    public void initActionBar() {
        // Room list for the email saved in preferences; a null result from the database leaves the
        // list empty rather than null.
        list = new ArrayList<RoomInfo>();
        String email = PreferenceUtils.getEmailAddr(this);
        List<RoomInfo> roomInfoList = MyDbUtils.getRoomInfoList(this, email);
        if (roomInfoList != null) {
            list.addAll(roomInfoList);
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_voice_control);
        ButterKnife.inject(this);
        // Read here and checked again in onDestroy, so the screen receiver is unregistered only
        // when it was registered.
        fromRoom = getIntent().getBooleanExtra("fromRoom", false);
        if (!fromRoom) {
            initScreenListener();
        }
    }

    private void testSocket() {
        final String ServerIpAddress = "192.168.1.109";
        Socket s = null;
        OutputStream outputstream = null;
        InputStream inputstream = null;
        byte[] serverSay = new byte[1000];

        int len = 0;
        String words;
        while (true) {
            String temp = "Hello";
            try {{
                words = temp;
                if (words.equals("quit"))
                    return;
                temp = "client....." + words;
                s = new Socket(InetAddress.getByName(ServerIpAddress), 9527);

                outputstream = s.getOutputStream();
                inputstream = s.getInputStream();

                outputstream.write(temp.getBytes("utf-8"));
                len = inputstream.read(serverSay);
                String info = new String(serverSay, 0, len);
                KLog.d(info);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controlManger.analyzeSentence(info.toLowerCase());
                    }
                });
            }} catch (Exception e) {
                // errors are ignored and the next attempt is made
            } finally {
                try {
                    inputstream.close();
                    outputstream.close();
                    s.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void initScreenListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBatInfoReceiver, filter);
    }

    @Override
    public void initListener() {
        // Both icons route to onClick(View); btnSend is wired separately by the injector.
        iv_back.setOnClickListener(this);
        ivVoice.setOnClickListener(this);

        // controlManger is created in initPresenter, so this must run after it.
        controlManger.setVoiceControlCallBack(new VoiceControlManger.VoiceControlCallBack() {
            @Override
            public void msgCallBack(String msg, int state) {
                // Every state is logged and appended, CRLF-terminated, to sb.
                String log = "state = " + state;
                KLog.d(log);
                sb.append(log);
                sb.append("\r\n");
                // States 2, 3, 5, 6, 7 and 8 show msg as a type-0 reply; any other state, such as
                // 4, is only logged.
                switch (state) {
                    case 2:
                        refreshMsg(msg, 0);
                        break;
                    case 3:
                        refreshMsg(msg, 0);
                        break;
                    case 5:
                        refreshMsg(msg, 0);
                        break;
                    case 6:
                        refreshMsg(msg, 0);
                        break;
                    case 7:
                        refreshMsg(msg, 0);
                        break;
                    case 8:
                        refreshMsg(msg, 0);
                        break;
                }
            }

            @Override
            public void otherCallBack(int type) {

            }

            @Override
            public void sendCmd(String cmd,String macAddr) {
                // Device commands chosen by the manager are sent through the presenter for the
                // given MAC address.
                presenter.sendCmd(cmd,macAddr);
            }
        });
    }

    /**
     * Hands the outcome of a command sent through presenter.sendCmd back to the manager.
     */
    public void receiveCmdCallBack(int result) {
        controlManger.receiveCmdResult(result);
    }

    /**
     * Always applies the change on the UI thread, whichever thread calls it, since the list behind
     * the adapter must only change there. voiceList is the same list the adapter shows, so the add
     * followed by notify displays the new row. initAdapter must have run first.
     */
    private void refreshMsg(final String msg,final int type){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VoiceReplyBean replyBean = new VoiceReplyBean();
                replyBean.info = msg;
                replyBean.type = type;
                voiceList.add(replyBean);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initAdapter() {
        // The adapter keeps this list instance, which refreshMsg later appends to.
        voiceList = new ArrayList<>();
        adapter = new VoiceControlAdapter(voiceList,this);
        lvMsg.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!first) {
            first = true;
            openVoiceSearch();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_voice:
                openVoiceSearch();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void openVoiceSearch() {
        PackageManager pm = getPackageManager();
        // Checks that some installed activity handles speech recognition before starting one,
        // since startActivityForResult with no handler would throw. Otherwise a single, lazily
        // created dialog shows the not-installed message.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
                RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
            startVoiceRecognitionActivity();
        } else {
            if (messageDialog == null) {
                messageDialog = new MessageDialog(this);
            }
            messageDialog.show(getString(R.string.google_voice_not_install));
        }
    }

    @Override
    public void initPresenter() {
        controlManger = new VoiceControlManger(getApplicationContext());
        presenter = new VoiceControlPresenter(this);

        Intent intent = getIntent();
        // 0 is also the default when the extra is absent and selects target flag 241. Any other
        // value selects 242 and parses the "bean" extra from JSON as the device to control.
        int type = intent.getIntExtra("type", 0);
        if (type == 0){
            controlManger.setTargetFlag(241);
        } else {
            DeviceListBean bean = MyStrUtils.toJsonObject(intent.getStringExtra("bean"),
                    DeviceListBean.class);
            controlManger.setTargetFlag(242);
            controlManger.setDeviceInfo(bean);
        }


    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        // Uses the free-form model with the prompt taken from string resources; the result arrives
        // in onActivityResult under request code 1001.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.please_speak));
        startActivityForResult(intent, 1001);
    }

    /**
     * Runs the delayed recognizer retry; onDestroy clears it so that no retry starts after the
     * screen is gone.
     */
    private Handler handler = new Handler();

    private StringBuffer sb = new StringBuffer();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results of request 1001 are handled; a cancelled recognizer leaves the
        // screen as it is.
        if (requestCode == 1001){
            if (resultCode == RESULT_OK) {
                ArrayList<String> matches = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);
                // The first match is analysed. A missing or empty list shows a toast and
                // relaunches the recognizer after 1000 ms.
                if (matches != null && matches.size() > 0) {
                    KLog.d( "matches = " + matches);

                    controlManger.analyzeSentence(matches.get(0));
                } else {
                    Toast.makeText(this, "Not found the keyword, please try again", Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startVoiceRecognitionActivity();
                        }
                    },1000);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (!fromRoom) {
            // Paired with the registration in initView, which happened only when fromRoom is
            // false; unregistering a receiver that was never registered would throw.
            unregisterReceiver(mBatInfoReceiver);
        }
        presenter.removeNotification();
        presenter.disConnection();
        // Drops any pending recognizer retry posted by onActivityResult.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void test() {
        new TestStr(this);
        final String msg = "turn on the tv";
        controlManger.analyzeSentence(msg.toLowerCase());
    }

    @OnClick(R.id.btnSend)
    public void onClick() {
        // Sends the typed text unchanged, even when empty, to the same analysis as spoken input.
        String s = etInput.getText().toString();
        controlManger.analyzeSentence(s);
    }
}
