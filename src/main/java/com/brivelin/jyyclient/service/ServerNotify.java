package com.brivelin.jyyclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;

import com.brivelin.jyyclient.bean.NotifySubBean;
import com.brivelin.jyyclient.task.NotifyGetNewsTask;
import com.brivelin.jyyclient.task.NotifyRegeditTask;
import com.brivelin.jyyclient.task.NotifySubTask;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.ClientProtocolException;

public class ServerNotify extends Service {
    private ServerNotifyBinder mBinder = new ServerNotifyBinder();
    public static final String ACTION = "com.brivelin.jyyclient.service.ServerNotify";
    private NotifySubBean subBean;
    private Handler postDelayHandler;
    private Runnable task;
    private NotifySubBean notifySubBean;
    private UserInfoDaoImpl<UserInfo> userDao;
    private long userId;
    /** 定时线程、轮询线程与主线程都会改它 */
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public void onCreate() {
        Log.i("servicenotify", "创建服务");
        super.onCreate();
        userDao = new UserInfoDaoImpl<UserInfo>(getApplicationContext());
        UserInfo userInfo = userDao.findFirst();
        if (userInfo != null) {
            userId = userInfo.getUserID();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("servicenotify", "开启服务");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("servicenotify", "停止服务");
        mBinder.timer.cancel();
        if (postDelayHandler != null) {
            postDelayHandler.removeCallbacks(task);
        }
        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    public class ServerNotifyBinder extends Binder {
        private NotifySubBean notifySubBean;
        private Timer timer = new Timer();
        private boolean scheduled;
        private Handler handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        Intent intent = new Intent();
                        intent.putExtra("count", count.get());
                        intent.setAction(ServerNotify.ACTION);
                        sendBroadcast(intent);
                        break;

                    default:
                        break;
                }
            };
        };
        private TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    NotifySubTask notifySubTask = new NotifySubTask(getApplicationContext());
                    NotifySubBean notifySub = notifySubTask.getNotifySub("http://www.school-cloud.example/sub", userId);
                    if (notifySub != null) {
                        count.incrementAndGet();
                        Log.i("servicenotify", notifySub.toString());

                    }
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        public void getData2() {
            // 再次调用时已在轮询，同一个TimerTask不能再排一次
            if (!scheduled) {
                scheduled = true;
                timer.schedule(timerTask, 1 * 1000, 10 * 1000);
            }
        }

        public void getData() {
            // 再次调用时换下前一个任务，onDestroy只需移除当前的task
            if (postDelayHandler != null) {
                postDelayHandler.removeCallbacks(task);
            }
            postDelayHandler = new Handler();
            task = new Runnable() {
                public void run() {
                    postDelayHandler.postDelayed(this, 3 * 60 * 1000);
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            NotifySubTask notifySubTask = new NotifySubTask(getApplicationContext());
                            try {
                                NotifySubBean notifySub = notifySubTask.getNotifySub("http://www.school-cloud.example/sub", userId);
                                if (notifySub != null) {
                                    count.incrementAndGet();
                                    Log.i("servicenotify", notifySub.toString());

                                }
                                Log.i("servicenotify", "getData");
                                Intent intent = new Intent();
                                intent.putExtra("count", count.get());
                                intent.setAction(ServerNotify.ACTION);
                                sendBroadcast(intent);

                            } catch (ClientProtocolException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                }
            };
            postDelayHandler.post(task);
        }

        /**
         * 服务端告知新消息的数量
         */
        public void initNotifyGetNews_S() {
            new AsyncTask<Void, Void, EdmodoProtocol.JYYP_NotifyGetNews_S>() {

                @Override
                protected EdmodoProtocol.JYYP_NotifyGetNews_S doInBackground(Void... params) {
                    EdmodoProtocol.JYYP_NotifyGetNews_S notifyGetNews_S = new NotifyGetNewsTask(getApplicationContext()).getNotifyGetNews_S("http://www.school-cloud.example/client/app/comet/notify/news/get");
                    return notifyGetNews_S;
                }

                @Override
                protected void onPostExecute(EdmodoProtocol.JYYP_NotifyGetNews_S result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        List<EdmodoProtocol.JYYP_NotifyGetNews_S.Data> dataList = result.getDataListList();
                        count.set(0);
                        for (EdmodoProtocol.JYYP_NotifyGetNews_S.Data data : dataList) {
                            Log.i("servicenotify", "" + data.getCount());
                            count.addAndGet(data.getCount());
                        }
                    }
                }
            }.execute();
        }

        public void notifyRegedit(final int smartPushStatus) {
            new AsyncTask<Void, Void, EdmodoProtocol.JYYP_NotifyRegeditUser_S>() {

                @Override
                protected EdmodoProtocol.JYYP_NotifyRegeditUser_S doInBackground(Void... params) {
                    NotifyRegeditTask notifyRegeditTask = new NotifyRegeditTask(getApplicationContext());
                    EdmodoProtocol.JYYP_NotifyRegeditUser_S notifyRegeditUser_S = notifyRegeditTask.getNotifyRegeditUser_S("http://www.school-cloud.example/client/app/comet/notify/regedituser", smartPushStatus);
                    return notifyRegeditUser_S;
                }

                @Override
                protected void onPostExecute(EdmodoProtocol.JYYP_NotifyRegeditUser_S result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        switch (result.getResCode()) {
                            case FAIL:
                                Log.i("servicenotify", "regfail");
                                break;
                            case SUCCESS:
                                Log.i("servicenotify", "regsuccess");
                                break;

                            default:
                                break;
                        }

                    }
                }
            }.execute();
        }
    }
}
