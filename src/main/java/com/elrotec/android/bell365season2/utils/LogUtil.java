/*
 * Static debug logging helpers that write to Android logcat only when BuildConfig.LOG is true and
 * isFileLog is false. Most methods build a tag from the caller's stack frame, shaped like
 * class.method:line in square brackets, so each logcat line points back to the calling source
 * line. Besides the plain message overloads named d, i, w, v and e, there are dumps of heap
 * figures, Intent extras, running tasks and services, and WebView cookies. No state is kept
 * between calls besides the static isFileLog flag.
 */
package com.elrotec.android.bell365season2.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;

import com.elrotec.android.bell365season2.BuildConfig;

import java.net.URLDecoder;
import java.util.List;

public class LogUtil {

	
	// 로그를 stdout으로 낼지 log파일 형태로 낼지 설정하는 값.
	// true로 설정할 경우 logcat을 통해서 로그를 확인할 수 없음.
	// false로 설정할 경우 언제나 logcat으로 로그 출력이 됨.
	// BuildConfig.LOG가 true일 경우에만 로그가 찍힌다
	
	private static boolean isFileLog = false;
	
	
	/**
	 * Frame index of the code that called into LogUtil. Indexes 0 and 1 are the frames that
	 * collect the stack, and 2 is the LogUtil method itself, so 3 is its caller. A LogUtil method
	 * that calls another LogUtil method adds a frame, so the inner call's tag names the outer
	 * LogUtil method rather than the original caller.
	 */
	private static final int STACK_TRACE_INDEX = 3;

	public LogUtil() {
		
	}

	/**
	 * Logs the fixed text "log" at debug level, so a bare call only marks that execution reached
	 * the calling line; the tag carries the location, such as [pkg.Foo.bar:42].
	 */
	public static void d() {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();

			if(!isFileLog) {
				Log.d("["+tag+"]", "log");
			}
		}
	}
	
	/**
	 * Like the other overloads, this one writes to logcat only when BuildConfig.LOG is on.
	 */
	public static void d(int message) {
		// The tag is built before either flag is checked; the return below still drops the output
		// when isFileLog is true or BuildConfig.LOG is false.
		StackTraceElement[] traces = null;
		traces = Thread.currentThread().getStackTrace();
		StackTraceElement s = traces[STACK_TRACE_INDEX];
		String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();
		
		if(isFileLog || !BuildConfig.LOG) {
			return;
		}

		Log.d("["+tag+"]", ""+message);
	}
	
	public static void d(String message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();

			if(!isFileLog) {
				// Goes through the two-argument d, which checks BuildConfig.LOG again, and passes
				// the tag without the square brackets that most other overloads add.
				LogUtil.d(tag, message);
			}
		}
	}
	
	public static void d(Object message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();

			if(!isFileLog) {
				// String concatenation turns a null message into the text "null" instead of
				// failing; this tag is also unbracketed.
				Log.d(tag, ""+message);
			}
		}
	}

	public static void d(String tag, String message) {
		if (BuildConfig.LOG) {
			Log.d(tag, message);
		}
	}

	/**
	 * Prints message under the caller-given tag. With printSubtag true it first dumps the current
	 * stack as four lines plus a separator per frame, and it closes with an end marker line after
	 * the message.
	 */
	public static void d(String toView, String message, boolean printSubtag) { 
		if (BuildConfig.LOG) {
		if(printSubtag){
			Throwable err = new Throwable(); // 이 자리에서 스택을 조사할 수 있는 객체 생성. 

			for(StackTraceElement el : err.getStackTrace()){
				// Only frames from classes whose names end in LogUtil are dropped, so every caller
				// down to the bottom of the stack is printed, not just the direct one.
				if(!el.getClassName().endsWith("LogUtil")){
					Log.d(toView, "클래스::" + el.getClassName()); 
					Log.d(toView, "메소드::" + el.getMethodName()); 
					Log.d(toView, "N라인::" + el.getLineNumber());
					Log.d(toView, "X파일::" + el.getFileName()); 
					Log.d(toView, "----------------------------------------------------------------------------------");
				}
			}
		}

		Log.d(toView, message); // 실제 메세지를 담아서 출력. 
		if(printSubtag){
			Log.d(toView, "-END-END-END-END-END-END-END-END-END-END-END-END-END-END-END-END-END-END-END"); // 끝 구분선 출력. 
		}
		}
	}
	
	
	/**
	 * Info-level counterpart of d(): logs "log" under the bracketed caller tag.
	 */
	public static void i() {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", "log");
			}
		}
	}
	
	public static void i(int message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", ""+message);
			}
		}
	}
	
	public static void i(String message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", message);
			}
		}
	}
	
	public static void i(Object message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", ""+message);
			}
		}
	}
	
	/**
	 * This and the other w overloads write through Log.i, so their lines appear at info priority
	 * in logcat, not warn.
	 */
	public static void w() {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", "log");
			}
		}
	}
	
	public static void w(int message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", ""+message);
			}
		}
	}
	
	public static void w(String message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", message);
			}
		}
	}
	
	public static void w(Object message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", ""+message);
			}
		}
	}
	
	
	
	/**
	 * The v overloads also write through Log.i, so their output matches the i overloads apart from
	 * the tag's call site.
	 */
	public static void v() {
		if (BuildConfig.LOG) {

			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", "log");
			}
		}
	}
	
	public static void v(int message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", ""+message);
			}
		}
	}
	
	public static void v(String message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", message);
			}
		}
	}
	
	public static void v(Object message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.i("["+tag+"]", ""+message);
			}
		}
	}
	

	public static void e() {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.e("["+tag+"]", "LOG");
			}
		}
	}

	/**
	 * Java picks this overload for any Exception argument, e(OutOfMemoryError) for that error and
	 * e(Throwable) for other throwables. This one also prints the full stack trace through
	 * printStackTrace; a null argument logs "null" and then throws NullPointerException there.
	 */
	public static void e(Exception message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.e("["+tag+"]", ""+message);
				message.printStackTrace();
			}
		}
	}
	
	public static void e(String message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.e("["+tag+"]", ""+message);
			}
		}
	}
	
	/**
	 * Logs only the error's text; unlike the Exception and Throwable overloads, it does not call
	 * printStackTrace.
	 */
	public static void e(OutOfMemoryError message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.e("["+tag+"]", ""+message);
			}
		}
	}
	
	public static void e(Throwable message) {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();


			if(!isFileLog) {
				Log.e("["+tag+"]", ""+message);
				message.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Prints a dashed separator under the caller's tag through the two-argument d, which checks
	 * BuildConfig.LOG a second time.
	 */
	public static void dLine() {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();
			
			
			if(!isFileLog) {
				LogUtil.d("["+tag+"]", "----------------------------------------------------");
			}
		}
	}

	
	
	/**
	 * 현재 메모리 정보를 로그로 출력을 한다.
	 */
	public static void memory() {
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();
			
			// Figures are the Runtime values in bytes: heap currently reserved, the heap limit,
			// and free space within the reserved part. Used memory is totalMemory minus
			// freeMemory.
			String info = "totalMemory : " + Runtime.getRuntime().totalMemory() + ", maxMemory : " + Runtime.getRuntime().maxMemory() + ", freeMemory :" + Runtime.getRuntime().freeMemory();
			
			if(!isFileLog) {
				Log.w("["+tag+"]", info);
			}
		}
	}

	
	
	/*
	 * Activity 를 생성하고 넣어준 Intent 정보들&값들이 나옴.
	 * */
	public static void intent(Intent intent){
		// The opening line, the body and the closing line are all logged at error priority, so the
		// dump stands out in logcat.
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();
		// Tab used to indent each extras line under its header.
		char dot = '\t';
		StringBuilder sb = new StringBuilder();
		try {
			String line = "------------------------intent------------------------";
			if(!isFileLog) {
				Log.e("["+tag+"]", line);
			}

			// A null intent still gives one line, "intent = null", with no extras section.
			sb.append("\nintent = "+ intent);
			if(intent != null){
				Bundle bundle = intent.getExtras();	
				sb.append("\nextras = " + bundle);
				if(bundle != null){
					sb.append("\n++ bundle key count = " + bundle.keySet().size());
					for(String key : bundle.keySet()){
						// Each value is printed through its toString, so a key id holding 5 shows
						// as a tab followed by "-key=id : 5".
						sb.append("\n"+dot+"-key=" + key + " : " + bundle.get(key));
					}
				}
			}
			if(!isFileLog) {
				Log.e("["+tag+"]", sb.toString());
			}
		} catch (Exception e) {
			if(!isFileLog) {
				Log.e("["+tag+"]", e.toString());
			}
		}finally{
			if(!isFileLog) {
				Log.e("["+tag+"]", "------------------------intent------------------------");
			}
		}
		}
	}
	
	/*
	 * 지금 떨어져있는 taskstack 정보를 보여줌.
	 * */
	public static void taskStack(Context c){
		if (BuildConfig.LOG) {
			StackTraceElement[] traces = null;
			traces = Thread.currentThread().getStackTrace();
			StackTraceElement s = traces[STACK_TRACE_INDEX];
			String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();
		char dot = '\t';
		if(!isFileLog) {
			Log.e("["+tag+"]", "------------------------taskStack---------------------------");
			// The Context is used before the try block, so a null Context throws here instead of
			// being caught below.
			Log.e("["+tag+"]", "current package name = " + c.getPackageName());
		}
		try {
			ActivityManager manager = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);  
			// Asks the system for at most ten tasks.
			List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(10);  

			for (int i = 0; i < taskList.size(); i++) {  
				ActivityManager.RunningTaskInfo runInfo = taskList.get(i);  
				ComponentName base = runInfo.baseActivity;  
				ComponentName top = runInfo.topActivity;  
				StringBuilder sb = new StringBuilder();
				sb.append("\ntaskList.get( " + i + " ).runInfo.id = " + runInfo.id);
				// Tasks whose base activity belongs to this app get full detail at error priority.
				// All others log only their base class name at info priority, so the app's own
				// tasks stand out.
				if (base.getPackageName().equals(c.getPackageName())) {   
					// app package 가 같은 태스크(Activity 스택)에 대한 정보. 
					sb.append("\n"+dot+"-runInfo.numActivities = " + runInfo.numActivities);
					sb.append("\n"+dot+"-runInfo.numRunning = " + runInfo.numRunning);
					sb.append("\n"+dot+"-top.packageName = " + top.getPackageName());
					sb.append("\n"+dot+"-top.className = " + top.getClassName());  
					sb.append("\n"+dot+"-base.packageName = " + base.getPackageName());
					sb.append("\n"+dot+"-base.className = " + base.getClassName());
					if(!isFileLog) {
						Log.e("["+tag+"]", sb.toString());
					}
				} else {   
					sb.append("\n" +dot+"-base.className = " + base.getClassName());
					if(!isFileLog) {
						Log.i("["+tag+"]", sb.toString());
					}
				}    
			}  
			// Integer.MAX_VALUE asks for every running service; only services whose package equals
			// this app's are logged, by class name.
			List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
			for(int i=0 ; i<serviceList.size(); i++){
				if(c.getPackageName().equals(serviceList.get(i).service.getPackageName())){
					if(!isFileLog) {
						Log.e("["+tag+"]", serviceList.get(i).service.getClassName());
					}
				}
			}
		} catch (Exception e) {
			if(!isFileLog) {
				Log.e("["+tag+"]", e.toString());
			}
		}finally{
			if(!isFileLog) {
				Log.e("["+tag+"]", "-------------------------------------------------------");
			}
		}
		}
	}
	
	
	
	
	
	/**
	 * WebView의 쿠키 값 확인
	 */
	public static void webViewCookie(String url) {
		
		if (BuildConfig.LOG) {
			try {
				StackTraceElement[] traces = null;
				traces = Thread.currentThread().getStackTrace();
				StackTraceElement s = traces[STACK_TRACE_INDEX];
				String tag = s.getClassName() +  "." + s.getMethodName()  + ":" + s.getLineNumber();
				
				CookieManager cm = CookieManager.getInstance();
				String cookieStr = cm.getCookie(url);
				// Because this call goes through LogUtil.i, its tag names webViewCookie itself
				// rather than its caller, and the cookie text is shown raw. The decoded copy below
				// uses the caller's tag.
				LogUtil.i("cookie = " + cookieStr);
				if(cookieStr != null) {
					// URLDecoder turns %XX escapes into characters and '+' into a space, so a
					// value a%20b prints as "a b".
					Log.i("[" + tag + "]", URLDecoder.decode(cookieStr, "utf-8"));
				}else {
					Log.i("[" + tag + "]", "cookie is null");
				}
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}

	}
	
}
