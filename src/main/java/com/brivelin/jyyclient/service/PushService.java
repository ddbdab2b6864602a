package com.brivelin.jyyclient.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jiaoyuyun.client.android.R;
import com.brivelin.jyyclient.util.ActivityManageUtil;
import com.brivelin.jyyclient.util.Notify;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

/**
 * 
 * PUSH推送服务
 * 
 */
public class PushService extends Service {


    private UserInfoDaoImpl<UserInfo> userDao;

    private String host = "tcp://mqtt.pns.school-cloud.example:61616";
    private String userName = "admin";
    private String passWord = "YOUR_MQTT_PASSWORD";

    private String myTopic;
    private String clientId;
    private MqttClient client;
    private MqttConnectOptions options;
    private ScheduledExecutorService scheduler;
    private Handler handler;
    private int timeOut = 10;
    private int keepAlive = 30;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userDao = new UserInfoDaoImpl<UserInfo>(this);
        UserInfo userInfo = userDao.findFirst();
        // 未登录时没有要订阅的主题
        if (userInfo == null) {
            stopSelf();
            return;
        }
        long uid = userInfo.getUserID();
        TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        myTopic = uid + "_" + deviceId;
        clientId = deviceId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (myTopic == null) {
            return START_NOT_STICKY;
        }

        if (scheduler != null) {
            scheduler.shutdown();
        }

        if (client != null) {
            try {
                client.disconnect();
            } catch (MqttException e1) {
                e1.printStackTrace();
            }
        }

        init();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        break;
                    // 首次连接成功后订阅主题,前提是已经登陆
                    case 2:
                        try {
                            client.subscribe(myTopic, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        break;
                    default:
                        break;
                }
            }
        };

        startReconnect();

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userDao.findFirst() != null) {
            Intent localIntent = new Intent();
            localIntent.setClass(this, PushService.class);
            this.startService(localIntent);
        }
        // 新的服务实例会重新连接，这里停掉本实例的重连任务并断开连接
        if (client != null) {
            try {
                scheduler.shutdown();
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }

    private void startReconnect() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!client.isConnected()) {
                    connect();
                }
            }
        }, 0, 10 * 1000, TimeUnit.MILLISECONDS);
    }

    private void init() {
        try {
            // host为主机名，clientId即连接MQTT的客户端ID，一般以客户端唯一标识符表示，MemoryPersistence设置clientid的保存形式，以内存保存
            client = new MqttClient(host, clientId, new MemoryPersistence());
            // MQTT的连接设置
            options = new MqttConnectOptions();
            // 设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
            options.setCleanSession(true);
            // 设置连接的用户名
            options.setUserName(userName);
            // 设置连接的密码
            options.setPassword(passWord.toCharArray());
            // 设置超时时间 单位为秒
            options.setConnectionTimeout(timeOut);
            // 设置会话心跳时间 单位为秒
            options.setKeepAliveInterval(keepAlive);

            // 设置回调
            client.setCallback(new MqttCallback() {
                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {

                }

                @Override
                public void connectionLost(Throwable cause) {
                }

                @Override
                public void messageArrived(String topicName, MqttMessage message) throws Exception {
                    String msgJson = message.toString();
                    Log.i("msgJson",msgJson);
                    JSONObject dataJson = new JSONObject(msgJson);
                    String dJsonStr = dataJson.getString("d");
                    JSONObject dJson = new JSONObject(dJsonStr);
                    JSONObject apsJson = dataJson.getJSONObject("aps");
                    if (dJson != null) {
                        dJson.getString("id");
                        dJson.getString("st");
                        dJson.getString("type");
                    }
                    String alert = null;
                    if (apsJson != null) {
                        alert = apsJson.getString("alert");
                    }
                    boolean isForeground = false;
                    try {
                        isForeground = ActivityManageUtil.isForeground(PushService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isForeground) {
                        if (dJson != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.brivelin.jyyclient.service.PushService");
                            sendBroadcast(intent);
                        }

                    } else {
                        Intent intent = new Intent();
                        if (userDao.findFirst() != null) {
                            intent.setClassName(PushService.this, "com.brivelin.jyyclient.ui.MainActivity");
                        }
                        Notify.notifcation(PushService.this, alert, intent, R.string.notifyTitle);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.connect(options);
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
}
