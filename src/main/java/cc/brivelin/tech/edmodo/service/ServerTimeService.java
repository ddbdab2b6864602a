/*
 * Bound service whose binder starts polling the server for its time. Every 3 seconds a Handler
 * task spawns a new thread that runs UserTimeTask, and the first non-null answer is stored in
 * userTime_S and stops the polling. The handler, task and userTime_S fields are shared by the
 * binder call, the handler callbacks and the worker threads, and onDestroy removes the pending
 * task so no further fetches are scheduled.
 */
package cc.brivelin.tech.edmodo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cc.brivelin.tech.edmodo.bean.UserTime;
import cc.brivelin.tech.edmodo.task.UserTimeTask;

/**
 * 
 * API文档说明
 * 获取用户应该显示的时间的服务类
 * 
 * USAGES：
 * 获取服务器和本地的时间，首次调用请使用getUserTime获取时间，
 * 结束请调用onDestory销毁线程任务和更新时间的服务
 * 
 */
public class ServerTimeService extends Service {
	private MyBinder mBinder = new MyBinder();
	private Handler handler; // 声明Handler
	private Runnable task; // 声明Runnable
	private UserTime userTime_S=null;	//声明userTime

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("service", "开启服务");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		Log.i("service", "创建服务");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.i("service", "停止服务");
		if (handler != null) {
			handler.removeCallbacks(task); // 取消线程任务
		}
		super.onDestroy();
	}

	public class MyBinder extends Binder {

		/**
		 * 返回值：UserTime
		 * 参数：Context context,String urlStr
		 * 
		 * @param context
		 * @param urlStr
		 * @return
		 */
		public UserTime getUserTime(Context context, String urlStr) {
			// new Handler() binds to the calling thread's Looper, so getUserTime must be called
			// from a thread that has one, such as the main thread.
			handler = new Handler(); // 创建Handler对象
			task = new Runnable() {
				public void run() {
					// Rescheduling before the fetch starts queues the next attempt whether or not
					// this one finishes, so several worker threads can overlap.
					handler.postDelayed(this, 3000); // 3s后重复执行

					// 启线程请求网络，以根据http状态判断是否获取时间
					new Thread() {
						@Override
						public void run() {
							super.run();
							Log.i("service", "正在获取时间");
							UserTimeTask userTimeTask = new UserTimeTask(context);
							userTime_S = userTimeTask.getUserTime_S(urlStr);
							if (userTime_S!=null) {
								// Calling onDestroy here only removes the queued task, which ends
								// the 3 s cycle; it does not stop the service itself.
								onDestroy();
							}
						}
					}.start();
				}
			};
			handler.post(task); // 立即开始线程任务，并循环
			// Returns userTime_S as it is at this moment. The fetch just posted runs later, so the
			// value comes from an earlier successful fetch or is null.
			return userTime_S;
		}

	}

}
