/*
 * Screen that lists picture classes and opens the picture list for the chosen one. The class data
 * lives in the shared Classes singleton. It is downloaded and parsed only while LoadedClass is
 * false; otherwise the list is built at once from what is cached. Row 0 is an extra "all" entry,
 * so class rows sit one position after their index in Classes. A tap reloads WPs, sets its ClassID
 * for class rows, and starts PicList. The activity adds itself to Global.ActivityList on create
 * and removes itself on destroy.
 */
package com.quasarel.netPic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasarel.GetXml;
import com.quasarel.Global;
import com.quasarel.R;
import com.quasarel.Tool;
import com.quasarel.WallPaperActivity;
import com.quasarel.localPic.LocalPic;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PicClass extends Activity {
	
	/**
	 * The singleton outlives this activity, so later visits reuse the parsed classes without
	 * another download.
	 */
	private Classes pc = Classes.getInstance();
	private ProgressDialog proDia;
	private Global global;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.netpicclass);
		global = Global.getInstance(this);
		//添加到Activity集合里
		Global.ActivityList.add(this);		
		// The progress dialog is created only on this download path; with cached data proDia stays
		// null.
		if(!pc.LoadedClass){
			proDia = new ProgressDialog(PicClass.this);		
			proDia.setMessage("读取数据中...");
			proDia.setIndeterminate(true);
			proDia.setCancelable(true);
			proDia.show();
			
			SharedPreferences s = this.getSharedPreferences("", Context.MODE_PRIVATE);
			// A stored "netClassesurl" preference overrides the default class list address.
			String url = s.getString("netClassesurl",Global.Host+"/xml/wp_class.aspx");
			new GetXml(this,url ,new GetXml.FinishCallback(){
				@Override
				public void finished(InputStream xml) {
					getObjectByXml(xml);					
				}
			}, new GetXml.AlertCallBack(){
				@Override
				public void alertCallBack(String err) {
					// The toast and finish go through the handler. The success path below touches
					// views directly.
					Message message = handler.obtainMessage(0);
					Bundle b=new Bundle();
					b.putString("err", err);
        			message.setData(b);
        			handler.sendMessage(message);
				}
			});
		}else{
			initList();
		}
		bindBottomMenu();	
		ListView lv =(ListView)findViewById(R.id.lvNetPicClass);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// WPs is reloaded before every selection. Only class rows then set a ClassID:
				// position 3 uses pc.Classes.get(2), while row 0 sets no class.
				WPs.Reload();
				if(position!=0){
					WPs wps = WPs.getInstance();
					wps.ClassID=pc.Classes.get(position-1).ID;
				}				
				Intent intent = new Intent(PicClass.this,PicList.class);
				PicClass.this.startActivity(intent);
			}			
		});
	}

	/**
	 * Message 0 carries the download error text under "err". It dismisses the dialog if one
	 * exists, shows the text as a long toast, and closes the screen.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    if(proDia!=null)proDia.dismiss();
                    String err=message.getData().getString("err");
                    Tool.Toast(PicClass.this, err,Toast.LENGTH_LONG);
                    PicClass.this.finish();
                    break;
            }
        }
	};
		/**
		 * Reads each class element's id and name, plus the id and name of each tag element nested
		 * inside it, and appends them to pc.Classes. Classes is appended to, never cleared, so the
		 * LoadedClass check in onCreate is what keeps a second download from adding duplicate
		 * entries.
		 */
		private void getObjectByXml(InputStream in){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，避免外部实体；解析器不支持时忽略
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder db = null;
		try {
			try {
				db = dbf.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			Document doc = db.parse(in);
			NodeList nodelist=doc.getDocumentElement().getElementsByTagName("class");			
			// Marked loaded as soon as the document parses, before any class is added.
			pc.LoadedClass=true;
			for(int i=0;i<nodelist.getLength();i++){
				Element e=(Element) nodelist.item(i);
				ClassObject c=new ClassObject(Integer.valueOf(e.getAttribute("id")), e.getAttribute("name"));
				NodeList nodelist2=e.getElementsByTagName("tag");
				for(int j=0;j<nodelist2.getLength();j++){
					Element e2=(Element)nodelist2.item(j);
					c.Tags.add(new ClassObject.Tag(Integer.valueOf(e2.getAttribute("id")), e2.getAttribute("name")));
				}
				pc.Classes.add(c);
			}
			// proDia exists here because this method is reached only from the download branch that
			// created it.
			initList();
			proDia.dismiss();
		} catch (SAXException e) {
			if(proDia!=null)proDia.dismiss();
			Tool.Toast(PicClass.this, "配置文件加载错误",Toast.LENGTH_LONG);
			PicClass.this.finish();
			e.printStackTrace();
		} catch (IOException e) {
			if(proDia!=null)proDia.dismiss();
			Tool.Toast(PicClass.this, "配置文件加载错误",Toast.LENGTH_LONG);
			PicClass.this.finish();
			e.printStackTrace();
		}
	}
	/**
	 * Builds the rows for PicClassAdapter under the key "name": first "所有", then each class name
	 * in Classes order. This is the source of the one-row offset used by the click handlers.
	 */
	private void initList(){
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		
		HashMap<String,String> hAll=new HashMap<String, String>();
		hAll.put("name", "所有");		
		list.add(hAll);
		 
		for(ClassObject c:pc.Classes){			
			HashMap<String,String> h=new HashMap<String, String>();
			h.put("name", c.Name);
			list.add(h);
		}
		// The adapter constructor declares checked reflection exceptions, so they must be caught;
		// if one occurs, the list view keeps no adapter.
		try{
		PicClassAdapter adapter = new PicClassAdapter(this,list);
        ListView lv =(ListView)findViewById(R.id.lvNetPicClass);
        lv.setAdapter(adapter);
	} catch (IllegalArgumentException e) {			
		e.printStackTrace();
	} catch (IllegalAccessException e) {			
		e.printStackTrace();
	}		
	}	
	/**
	 * Back finishes this screen and opens WallPaperActivity. Local opens LocalPic, and Menu opens
	 * WallPaperActivity; both of these leave this screen open.
	 */
	private void bindBottomMenu(){
		LinearLayout btnBack=(LinearLayout)findViewById(R.id.llBack_netClass);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PicClass.this, WallPaperActivity.class);
				PicClass.this.finish();
				startActivity(intent);				
			}
		});
		LinearLayout btnLocal=(LinearLayout)findViewById(R.id.llLocal_netClass);
		btnLocal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PicClass.this, LocalPic.class);
				startActivity(intent);				
			}
		});		
		LinearLayout btnMain = (LinearLayout)findViewById(R.id.llMenu_netClass);
		btnMain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PicClass.this, WallPaperActivity.class);
				PicClass.this.startActivity(intent);				
			}
		});
	}
	//返回键，释放数据
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press of a key event, not on auto-repeats. The event still
		// goes on to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			releaseData();
			Intent intent = new Intent(PicClass.this, WallPaperActivity.class);
			startActivity(intent);
		}		
		return super.onKeyDown(keyCode, event);
	}
	private void releaseData(){
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are made in matching pairs with the lifecycle.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}	
	
	 
	/**
	 * Walks the view tree depth-first and sets each TextView it reaches to text size 18.
	 */
	private void setDialogText(View v) {		
	    if (v instanceof ViewGroup) {
	        ViewGroup vg = (ViewGroup) v;	        
	        int cnt = vg.getChildCount(); 
	        for (int i = 0; i < cnt; i++) {
	            View child = vg.getChildAt(i);
	            setDialogText(child);
	        }
	    } else if (v instanceof TextView) {	    	
	        ((TextView) v).setTextSize(18);
	    }else if(v instanceof FrameLayout){	    	
	    	Log.w("",""+v);
	    }
	    ((FrameLayout)v).setBackgroundResource(R.drawable.dia_bg01);
	}

	/** 销毁后移出Activity集合 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add made in onCreate, so the shared list drops this instance once it is
		// destroyed.
		Global.ActivityList.remove(this);
	}
}
