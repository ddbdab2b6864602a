package com.brivelin.jyyclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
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
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.ClientProtocolException;

public class PollingService extends Service {

    public static final String ACTION = "com.brivelin.jyyclient.service.PollingService";
    private UserInfoDaoImpl<UserInfo> userDao;
    private long userId;
    /** 轮询线程与主线程都会改它 */
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        Log.i("servicenotify", "创建服务");
        super.onCreate();
        // 未登录时没有要轮询的用户
        if (new UserInfoDaoImpl<UserInfo>(getApplicationContext()).findFirst() == null) {
            stopSelf();
            return;
        }
        notifyRegedit(1);
        initNotifyGetNews_S();
        userDao = new UserInfoDaoImpl<UserInfo>(getApplicationContext());
        userId = userDao.findFirst().getUserID();
    }

    @Override
    public void onDestroy() {
        Log.i("servicenotify", "停止服务");
        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("servicenotify", "开启服务");
        if (userDao == null) {
            return START_NOT_STICKY;
        }
        PollingThread thread = new PollingThread();
        thread.start();
        return super.onStartCommand(intent, flags, startId);
    }

    class PollingThread extends Thread {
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
                intent.setAction(PollingService.ACTION);
                sendBroadcast(intent);

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 服务端告知新消息的数量
     */
    private void initNotifyGetNews_S() {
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

    /**
     * 注册用户
     */
    private void notifyRegedit(final int smartPushStatus) {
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
