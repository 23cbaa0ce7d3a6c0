/*
 * Fetches a URL's body on a background thread started from the constructor, then hands the result
 * to callbacks on the thread that built the object, through a Handler. startGet sends message 1
 * when the url is empty. Otherwise it runs an HTTP GET and wraps the body as message 2 for the
 * FinishCallback. On an IOException it swaps the url to the alternate host of whichever host pair
 * it contains, records that host in Global's static fields and calls itself once more. A second
 * IOException goes to the AlertCallBack instead.
 */
package com.quasarel;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GetXml {
	private int retryCount = 0;
	private String url;//网络地址
	private Activity activity;
	private AlertCallBack alertCallBack = null;//错误处理接口
	private FinishCallback finishBack;//完成时需处理的接口
	private Global global;
	//构造函数
	public GetXml(Activity activity, String url, FinishCallback finish, AlertCallBack alert) {   
	    super();
	    finishBack = finish;
	    this.url = url;
	    this.activity = activity;
	    this.alertCallBack = alert;
	    // Makes sure the shared Global instance and its static defaults, including the hosts used
	    // by the retry, exist before the request starts.
	    global = Global.getInstance(activity);
		// The handler field is initialized before the constructor body runs, so it is ready before
		// this thread can send anything.
		new Thread(){
	        public void run() {
	        	startGet();
	        }
	   }.start();//启动子线程
	}
	public void startGet()
	{
		// An empty url is treated as a bad configuration and reported as message 1 without any
		// network call.
		if(this.url.equals(""))
		{
			Message msgDownFail = handler.obtainMessage(1);
			handler.sendMessage(msgDownFail);
		}else{
		    HttpGet getRequest = new HttpGet(this.url);
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect and read timeouts are 10000 ms, so a silent host fails with an
				// IOException after about ten seconds and takes the retry path.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
				HttpConnectionParams.setSoTimeout(httpParameters, 10000);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);	
				
				HttpResponse httpResponse = httpClient.execute(getRequest);
		    	// The body is read here on the worker thread, so the finish callback, which the
		    	// handler runs on the main thread, gets a stream that needs no network.
		    	Message msgDown = handler.obtainMessage(2, new ByteArrayInputStream(EntityUtils.toByteArray(httpResponse.getEntity())));
		    	handler.sendMessage(msgDown);
			} catch (ClientProtocolException e) { 
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(0));
			} catch (IOException e) { 
	    		// Only one retry is made: after the first failure retryCount is 1, so a second
	    		// failure only raises the timeout alert, through the handler like every callback.
	    		if(this.retryCount > 0)
	    		{
					if(this.alertCallBack != null)
		    		{
		    			handler.post(new Runnable(){
		    				public void run() {
		    					alertCallBack.alertCallBack("加载超时");
		    				}
		    			});
		    		}   
	    		}
	    		else{
	    			// 切换到备用主机后重试一次
	    			if(this.url.indexOf(this.activity.getText(R.string.host).toString()) > -1)
	    			{
	    				Global.Host = this.activity.getText(R.string.host2).toString();
	    				this.url = this.url.replace(this.activity.getText(R.string.host).toString(), Global.Host);
	    			}
	    			else if(this.url.indexOf(this.activity.getText(R.string.host2).toString()) > -1)
					{
	    				Global.Host = this.activity.getText(R.string.host).toString();
	    				this.url = this.url.replace(this.activity.getText(R.string.host2).toString(), Global.Host);
					}
	    			else if(this.url.indexOf(this.activity.getText(R.string.programHost).toString()) > -1)
	    			{
	    				Global.ProgramHost = this.activity.getText(R.string.programHost2).toString();
	    				this.url = this.url.replace(this.activity.getText(R.string.programHost).toString(), Global.ProgramHost);
	    			}
	    			else if(this.url.indexOf(this.activity.getText(R.string.programHost2).toString()) > -1)
					{
	    				Global.ProgramHost = this.activity.getText(R.string.programHost).toString();
	    				this.url = this.url.replace(this.activity.getText(R.string.programHost2).toString(), Global.ProgramHost);
					}
	    			// The count is raised before the recursive call so that a failure inside it
	    			// takes the alert branch. If the url matched none of the four hosts, the retry
	    			// uses the same url.
	    			this.retryCount += 1;
		    		this.startGet();
	    		}
			}
		}
	}
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so GetXml must
	 * be created on a thread that has one, such as an Activity's main thread.
	 */
	private final Handler handler = new Handler(){
        public void handleMessage(Message message)
        {
            switch(message.what)
            {
               // Case 0 is sent on a protocol error; it is handled the same way as case 1, with a
               // fixed message instead of the config-error text.
               case 0 :   
					alertCallBack.alertCallBack("");
					Toast.makeText(activity, "服务器暂时无法连接，请稍候再试！", 10).show();
            	   break;
               case 1 :      
            	   alertCallBack.alertCallBack("");
            	   Toast.makeText(activity, "配置文件错误", 10).show();
            	   break;
               case 2 :    
            	   // message.obj is the in-memory ByteArrayInputStream built in startGet.
            	   finishBack.finished((InputStream) message.obj);
            	   break;
            }
        }
	};
	/**
	 * 错误处理接口
	 **/
    public interface AlertCallBack  
	{
	    /**
	     * Receives the alert text, empty for messages 0 and 1 and the timeout text after a failed
	     * retry.
	     */
	    public void alertCallBack(String string);
	}
	/**
	 * 完成时的处理接口
	 **/
	public interface FinishCallback{
        /**
         * Receives a stream over the full response body, already read from the network.
         */
        public void finished(InputStream sis);
	}
}
