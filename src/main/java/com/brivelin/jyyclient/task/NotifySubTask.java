/*
 * Fetches a NotifySubBean as JSON through an Apache HttpClient GET. It sends conditional-request
 * headers whose values are kept between calls in the "httpHead" SharedPreferences. getNotifySub
 * puts rid into a query map, and requestGet appends it to the URL and sends If-None-Match and
 * If-Modified-Since. On a 200, requestGet stores the returned ETag and Last-Modifie headers for
 * the next request, then returns the body. Any other status gives null, which getNotifySub passes
 * on as a null bean. Unlike the protobuf tasks, network exceptions are thrown to the caller.
 */
package com.brivelin.jyyclient.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brivelin.jyyclient.bean.NotifySubBean;
import com.brivelin.jyyclient.util.TimeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NotifySubTask {
	private Context context;
private HttpClient client;
private HttpResponse response;
private HttpGet get;
private HttpPost post;
/**
 * Private preferences file "httpHead". It holds "ETag" and "Last-Modifie" across calls, and every
 * instance built from the same app reads the same file.
 */
private SharedPreferences sp;
	public NotifySubTask(Context context) {
		super();
		this.context = context;
		sp=context.getSharedPreferences("httpHead", Context.MODE_PRIVATE);
	}

	
	public NotifySubBean getNotifySub(String Url,long rid) throws ClientProtocolException, IOException{
		NotifySubBean notifySubBean=null;
		Map<String, String> map=new HashMap<String, String>();
		// rid becomes the only query parameter; for example, rid 42 ends up as "?rid=42" on the
		// URL.
		map.put("rid", String.valueOf(rid));
		String str=requestGet(Url, map);
		if(str!=null)
		{
			Log.i("servicenotify", str);
			// fastjson maps the JSON fields onto NotifySubBean. A body that is not valid JSON
			// throws fastjson's runtime JSONException, which this method does not declare.
			notifySubBean=JSON.parseObject(str, NotifySubBean.class);
		}
		return notifySubBean;
	}
	
	public String requestGet(String urlstr,Map<String,String> map1) throws ClientProtocolException, IOException{

		String resultString=null;

		String url = urlstr;

		StringBuffer buffer = new StringBuffer();
		// Builds "?k=v&k=v&" in HashMap iteration order, then deletes the last character: {rid=42}
		// gives "?rid=42&", then "?rid=42". An empty but non-null map leaves only "?", which the
		// deletion removes, so the URL is unchanged.
		if (map1 != null) {
			buffer.append("?");
			for (Map.Entry<String, String> entry : map1.entrySet()) {
				buffer.append(entry.getKey()).append("=").append(entry.getValue())
						.append("&");
			}
			buffer.deleteCharAt(buffer.length() - 1);
			url += buffer.toString();

		}
		HttpParams httpParams_s1 = new BasicHttpParams();
		// Connect and read timeouts are both 180000 ms, which is three minutes.
		HttpConnectionParams.setConnectionTimeout(httpParams_s1, 180000);
		HttpConnectionParams.setSoTimeout(httpParams_s1, 180000);
		
		get = new HttpGet(url);
		String ETag = sp.getString("ETag", null);
		String Last_Modifie = sp.getString("Last-Modifie", null);
		// On the first request nothing is stored yet, so "0" is sent as the entity tag and the
		// current formatted time as If-Modified-Since.
		if(ETag==null)
		{
			ETag="0";
		}
		if(Last_Modifie==null)
		{
			String formatTime=TimeUtils.getFormatTime(System.currentTimeMillis(),"EEE, dd MMM yyyy HH:mm:ss zzz");
			Log.i("time", formatTime);
			Last_Modifie=formatTime;
		}
		
		get.setHeader("If-None-Match", ETag);
		get.setHeader("If-Modified-Since", Last_Modifie);
		
		Log.i("servicenotify", "reqget"+url);
		client = new DefaultHttpClient(httpParams_s1);
		response = client.execute(get);
		Log.i("servicenotify", "response");
		// Only a 200 yields a body. A 304 or any other status falls through to return null and
		// leaves the stored headers as they were.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			resultString = EntityUtils.toString(response.getEntity());		
			
			// Each ETag header overwrites the stored value, so if several arrive, the last one
			// wins. commit writes synchronously.
			Header[] headers=response.getHeaders("ETag");
			for (Header header : headers) {
				Log.i("servicenotify", headers.length+"");
				Log.i("servicenotify", header.getName()+":"+header.getValue());
				SharedPreferences.Editor edit=sp.edit();
				edit.putString("ETag", header.getValue());
				edit.commit();
			}
			Header[] headers1=response.getHeaders("Last-Modifie");
			for (Header header : headers1) {
				Log.i("servicenotify", headers1.length+"");
				Log.i("servicenotify", header.getName()+":"+header.getValue());
				SharedPreferences.Editor edit=sp.edit();
				// The stored value is the header name and value joined by a colon. That whole
				// string is what the next call sends as If-Modified-Since.
				edit.putString("Last-Modifie", header.getName()+":"+header.getValue());
				edit.commit();
			}
				return resultString;
		}
		
		return null;
		
	}
}
