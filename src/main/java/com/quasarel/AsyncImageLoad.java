package com.quasarel;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an image on a worker thread and reports progress, completion and I/O failure back
 * through a Handler, so the callbacks run on the thread that created this object.
 */
public class AsyncImageLoad {
	
	/**
	 * 是否停止下载
	 */
	private volatile boolean stop = false;
	public void Stop(){
		this.stop = true;
	}
	private boolean finished = false;

	private FinishCallback finishCallback;
	public interface FinishCallback{
		public void finished(Drawable args);
	}
	
	private ProgressCallback progressCallback;
	public interface ProgressCallback{
		public void progress(int p);
	}
	private AlertCallBack alertCallBack;
	public interface AlertCallBack{
		public void alertCallBack();
	}
	
	
	/**
	 * Message codes: 0 carries an Integer percentage, 1 carries the Drawable, 2 signals an I/O
	 * failure. A callback left null throws when its message arrives.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {  
			switch (msg.what) {
			case 0:
				progressCallback.progress((Integer)msg.obj);
				break;
			case 1:
				finishCallback.finished((Drawable)msg.obj);
				break;
			case 2:
				alertCallBack.alertCallBack();
				break;
			default:
				break;
			}
		}
	};

	
	/**
	 * Returns null at once; the image is delivered only through finCallback, and only if the read
	 * loop completed without an IOException. A download cut short by Stop() delivers null.
	 */
	public Drawable loadDrawable(final String imageUrl,ProgressCallback proCallback,FinishCallback finCallback,AlertCallBack alCallBack) {
		  
		this.finishCallback = finCallback;
		this.progressCallback = proCallback;
		this.alertCallBack = alCallBack;
		
	 	new Thread() {
	 	@Override
	 	public void run() {  
	 		Drawable drawable = loadImageFromUrl(imageUrl);
		 		if(finished){
		 			Message message = handler.obtainMessage(1, stop ? null : drawable);
		 			handler.sendMessage(message);
			 	}
	 		}
	 	}.start();
	 	return null;
	}
	
	public Drawable loadImageFromUrl(String url) {

		InputStream inputSteam = null;
	 	ByteArrayOutputStream swapStream = new ByteArrayOutputStream();   
		 
		try {
			URL m = new URL(url);  
			URLConnection conn = m.openConnection();
			conn.setConnectTimeout(3000);  
			conn.setReadTimeout(30000);  
			inputSteam = conn.getInputStream();

			int fileSize = conn.getContentLength();
			int readCount = 0;
	 		int readNum = 0;
	 		int progress = 0;
	 		byte[] buffer = new byte[1024];
	 		// The loop ends on Stop(), on reaching the reported length, or at end of stream. When
	 		// getContentLength() returns -1 or 0, the body is read to the end of the stream.
	 		while(!stop && (fileSize <= 0 || readCount < fileSize) && readNum != -1){
	 			readNum = inputSteam.read(buffer);  
			 	if(readNum > -1){  
			 		swapStream.write(buffer, 0, readNum);
			 		readCount += readNum;
			 		// Percentage of the reported length, e.g. 51200 of 204800 bytes gives 25; 0 when
			 		// no length was reported.
			 		int pro = fileSize > 0 ? (int) (readCount * 100L / fileSize) : 0;
					// Posts a message only when the whole-number percentage rises, so a download
					// sends at most about 100 progress messages.
					if(pro > progress){
						progress = pro;
						Message message = handler.obtainMessage(0, pro);
			 			handler.sendMessage(message);
					}
			 	}
			 	try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	 		}
		 	// Also set when Stop() cut the loop short; the partial image is then not delivered.
		 	finished = true;
		 	
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			handler.sendMessage(handler.obtainMessage(2));
		} catch (IOException e) {
			Message message = handler.obtainMessage(2);
 			handler.sendMessage(message);
		}
		
		// Decoding still runs after a failure; with no bytes read, createFromStream gets an empty
		// stream.
		InputStream sbs = new ByteArrayInputStream(swapStream.toByteArray());
		Drawable d =  Drawable.createFromStream(sbs, "src"); 
		try {
			if(inputSteam != null){
				inputSteam.close();
			}
			if(sbs != null){
				sbs.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return d;
	}
}
