/*
 * Fetches one page of wallpapers from the server as XML and turns it into a list of WPObject items
 * plus the overall picture count. The constructor only stores the class, size, tag and paging
 * values. startGet then builds the query URL and hands it to GetXml. When the download succeeds,
 * getObjectByXml parses the stream and reports through FinishCallback. Download and parse failures
 * both go to AlertCallBack with a message.
 */
package com.quasarel.netPic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quasarel.GetXml;
import com.quasarel.Global;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GetPicList {
	
	private Activity activity;	
	private Global global;
	
	private AlertCallBack alertCallBack;
	
	
	private int sizeID;
	private int pageSize;
	private int classID=0;
	private int total=0;//图片总数
	private int curPage = 1;
	private int startID = 0;
	/**
	 * Controls the direct query parameter: true sends an empty value, false sends "pre".
	 */
	private boolean inToNext=true;//true是下一页，false是上一页
	private String tags="";
	public GetPicList(int classID,int sizeID, String tag, int startID,int pageSize,int curPage,boolean inToNext, Activity activity,FinishCallback fc, AlertCallBack alertCallBack){		
		finishCallback = fc;
		this.activity = activity;
		
		this.classID = classID;
		this.tags = tag;
		this.sizeID = sizeID;
		this.pageSize = pageSize;
		this.startID = startID;
		this.alertCallBack = alertCallBack;
		this.inToNext = inToNext;
		this.curPage = curPage;
		global = Global.getInstance(activity);
	}
	public void startGet(){
		SharedPreferences s = activity.getSharedPreferences("", Context.MODE_PRIVATE);
		// A stored "netPicListUrl" preference replaces the whole built URL, so none of the paging
		// fields reach the server then. Otherwise, for example, classID 3, sizeID 1, tag "",
		// startID 0, pageSize 20, curPage 1 and inToNext true give
		// "/xml/wp_list.aspx?c=3&s=1&t=&sid=0&ps=20&p=1&direct=" after Global.Host.
		String url = s.getString("netPicListUrl",Global.Host+"/xml/wp_list.aspx?c="+String.valueOf(classID)+"&s="+String.valueOf(sizeID)+"&t="+tags+"&sid="+String.valueOf(startID)+"&ps="+String.valueOf(pageSize)+"&p="+String.valueOf(curPage)+"&direct="+(inToNext?"":"pre"));
		// GetXml passes the response stream to the parser on success. On failure its error text is
		// forwarded unchanged to this object's own alertCallBack.
		new GetXml(activity,url,new GetXml.FinishCallback(){
			@Override
			public void finished(InputStream xml) {
				getObjectByXml(xml);
			}
		}, new GetXml.AlertCallBack(){
			@Override
			public void alertCallBack(String err) {
				GetPicList.this.alertCallBack.alertCallBack(err);
			}
		});
	}
	//回调接口 错误
	public interface AlertCallBack{
		public void alertCallBack(String err);
	}	
	//回调接口 完成
	public interface FinishCallback{
		void finished(ArrayList<WPObject> wps, int total); 
	}
	/**
	 * Set in the constructor; called once per successful parse with the finished list.
	 */
	private FinishCallback finishCallback;
	
	private void getObjectByXml(InputStream in){
		// Items are added in document order, so the list order follows the server reply.
		ArrayList<WPObject> tasks = new ArrayList<WPObject>();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，避免外部实体；解析器不支持时忽略
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {			
			e.printStackTrace();
		}
		try {
			Document doc = db.parse(in);
			Element root = doc.getDocumentElement();
			// A reply without a total element goes to the error branch.
			if(root.getElementsByTagName("total").getLength()>0){
				// total is the count of all matching pictures, not the size of this page. A
				// non-numeric value throws NumberFormatException, caught below as a list error.
				total = Integer.valueOf(root.getElementsByTagName("total").item(0).getFirstChild().getNodeValue());
				// getElementsByTagName searches the whole subtree, so wallpaper elements at any
				// depth under the root are collected.
				NodeList nodelist = root.getElementsByTagName("wallpaper");
				for (int i = 0; i < nodelist.getLength(); i++) {
					Element e = (Element)nodelist.item(i);					
					// The id and c attributes must be integers. A missing attribute gives an empty
					// string, which also throws NumberFormatException and ends in the error callback.
					WPObject t = new WPObject(Integer.valueOf(e.getAttribute("id")), Integer.valueOf(e.getAttribute("c")), e.getAttribute("thumb"),e.getAttribute("url"));					
					tasks.add(t);
				}
				// The list may be empty while total is non-zero, for example when the requested
				// page lies past the last picture; the caller gets both values as they are.
				finishCallback.finished(tasks, total);
			}else{
				alertCallBack.alertCallBack("列表加载错误，请重试");
			}
		} catch (SAXException e) {
			alertCallBack.alertCallBack("列表加载错误，请重试");
		} catch (IOException e) {
			alertCallBack.alertCallBack("列表加载错误，请重试");
		} catch (NumberFormatException e) {
			alertCallBack.alertCallBack("列表加载错误，请重试");
		}
	}
}
