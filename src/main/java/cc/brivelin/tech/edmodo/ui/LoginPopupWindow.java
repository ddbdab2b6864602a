/*
 * Popup login form that checks the input and connectivity, then logs in on a background thread and
 * reports back to the UI through a Handler. The worker first posts the credentials expecting an
 * error reply. If none comes back, it posts them again for a login reply, stores the user locally
 * on success, and sends message 10 carrying an isLogin flag; otherwise it sends message 11. The
 * handler either opens the Activity class passed to the constructor and finishes the host
 * Activity, or shows a toast for the failure or error code.
 */
package cc.brivelin.tech.edmodo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cc.brivelin.tech.edmodo.bean.UserLogin_C;
import cc.brivelin.tech.edmodo.bean.UserLogin_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;
import cc.brivelin.tech.edmodo.dao.impl.UserInfoDaoImpl;
import cc.brivelin.tech.edmodo.net.NetWorkUtil;
import cc.brivelin.tech.edmodo.task.UserLoginTask;
import cc.brivelin.tech.edmodo.util.CommentUtil;

import com.brivelin.jyycauthorize.R;

import java.lang.reflect.Method;

public class LoginPopupWindow extends PopupWindow {
	private Context context;
	private LinearLayout rl_login;
	private View loginWindow;
	private EditText et_account;
	private EditText et_password;
	private boolean isSelectedLeft=false;
	private boolean isSelectedRight=true;
	private Class<?> cls;
    private UserInfoDaoImpl<UserInfo> dao;
	/**
	 * Written by the worker thread and read by the handler for message 11, so it holds the error
	 * from the most recent attempt.
	 */
	private EdmodoProtocol.JYYP_UserError_S userError_S;
	public LoginPopupWindow(final Activity context,Class<?> cls) {
		super(context);
		this.context = context;
		this.cls=cls;
		LayoutInflater inflater = LayoutInflater.from(context);
		dao=new UserInfoDaoImpl<UserInfo>(context);
		loginWindow = inflater.inflate(R.layout.login_window, null);
		et_account = (EditText) loginWindow.findViewById(R.id.et_account);
		et_password = (EditText) loginWindow.findViewById(R.id.et_password);
		Button btn_login = (Button) loginWindow.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 提交数据到服务器进行登陆操作
				if (!NetWorkUtil.isNetWork(context)) {
					Toast.makeText(context, "没有网络，请您连接好网络再登录", Toast.LENGTH_SHORT).show();
				}else{
					// Input is trimmed before the check, so an account or password made only of
					// whitespace is rejected and never reaches the server.
					if (!"".equals(et_account.getText().toString().trim()) && !"".equals(et_password.getText().toString().trim())) {
						final String account = et_account.getText().toString().trim();
						final String password = et_password.getText().toString().trim();
						String accountType="EMAIL";
						int clientVersion=0;
						try {
							PackageManager packageManager=context.getPackageManager();
							PackageInfo packageInfo= packageManager.getPackageInfo(context.getPackageName(), 0);

							String clientVersionName=packageInfo.versionName;
							String[] vs=clientVersionName.split("\\.");
							// Packs the version name into one int: major in the top byte, minor
							// shifted left by 8, and patch in the low bits. For example, "1.2.3"
							// gives 0x01000203 and "1.2" gives 0x01000200.
							clientVersion=(Integer.parseInt(vs[0]) << 24) //版本号
							|(Integer.parseInt(vs[1]) << 8)
							|((vs.length>=3)?Integer.parseInt(vs[2]):0);
							Log.i("appversion=", String.format("%x",clientVersion));
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}

						String devType="ANDROID";
						// Build.VERSION.SDK holds the API level as a string, which is parsed to an
						// int for the request.
						int devOSVersion=Integer.parseInt(Build.VERSION.SDK);
						final UserLogin_C userLogin_C=new UserLogin_C(accountType, account, password, clientVersion, devType, devOSVersion);
						final UserLoginTask userLoginTask=new UserLoginTask(context);

						new Thread(){
							@Override
							public void run() {
								super.run();
								// An IOException inside getUserError_S also yields null, so a
								// failed first request falls through to the login request.
								userError_S = userLoginTask.getUserError_S("https://www.portal.example/client/app/user/login", userLogin_C);
								if (userError_S==null) {
									UserLogin_S userLogin_S = userLoginTask.getUserLogin_S("https://www.portal.example/client/app/user/login", userLogin_C);
									if (userLogin_S!=null) {
                                        if (userLoginTask.isLogin(userLogin_S)) {
											// If the stored user does not match these credentials,
											// all rows are cleared before inserting, so the table
											// keeps only the latest user; a matching user is left
											// as is.
											UserInfo userInfo=dao.findUserByLogin_C(userLogin_C);
                                        	if (userInfo==null) {
												dao.deleteAll();
												dao.insert(userLogin_C, userLogin_S);
                                            }
											Log.i("logintask", userLogin_S.toString());
                                        }
									}
									Message message=Message.obtain();
									message.what=10;
									Bundle bundle=new Bundle();
                                    // isLogin also accepts a null userLogin_S, so a failed login
                                    // request sends isLogin false.
                                    boolean isLogin= userLoginTask.isLogin(userLogin_S);
									bundle.putBoolean("isLogin",isLogin);
									message.setData(bundle);
									handler.sendMessage(message);
								}else{
									Message message=Message.obtain();
									message.what=11;
									handler.sendMessage(message);
								}
							}
						}.start();
					} else {
						Toast.makeText(context, "账号密码不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		setContentView(loginWindow);
		setWidth(CommentUtil.dip2px(context, 300));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 在下面记得加上这句代码，否则popupwindow中的输入框无法获得焦点
		setAnimationStyle(R.style.AnimBottom);

		// 通过反射关闭触摸模态，使窗口外的触摸事件可以继续传递
		try {
			// setTouchModal is not public on PopupWindow, so it is reached by reflection. If the
			// lookup or the call fails, the exception is printed and the window keeps its default
			// modal behaviour.
			Method method = PopupWindow.class.getDeclaredMethod(
					"setTouchModal", boolean.class);
			method.setAccessible(true);
			method.invoke(this, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created by the field initializer on the constructing thread, normally the main thread, which
	 * lets handleMessage show toasts and start activities.
	 */
	private Handler handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				boolean isLogin= msg.getData().getBoolean("isLogin");
				if (isLogin) {
					Intent intent=new Intent(context, cls);
					// Starts cls, then finishes the host Activity (context is the Activity given
					// to the constructor) so the login screen leaves the back stack.
					context.startActivity(intent);
					((Activity) context).finish();
					Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 11:
				// Error codes other than the three listed below show nothing.
				if (userError_S!=null) {
					switch (userError_S.getCode()) {

						case SERVER_ERROR:
							Toast.makeText(context, "服务器出错", Toast.LENGTH_SHORT).show();
							break;
						case PASSWD_WRONG:
							Toast.makeText(context, "密码已被修改", Toast.LENGTH_SHORT).show();
							break;
						case TIME_WRONG:
							Toast.makeText(context, "时间错误，客户端和服务器时间不一致导致", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
