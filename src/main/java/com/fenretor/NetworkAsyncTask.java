/*
 * Abstract AsyncTask base that holds the owning MainActivity, a callback and an action code for
 * its subclasses. It also gives them one shared handler for network exceptions. That handler sets
 * a global error flag and posts a toast to the UI thread for a refused connection or a timeout. It
 * then writes the stack trace to the log file.
 */
package com.fenretor;

import android.os.AsyncTask;

import com.fenretor.activity.MainActivity;
import com.fenretor.ui.AppToast;
import com.fenretor.util.LogFileUtil;
import com.fenretor.util.LogUtil;
import com.fenretor.util.ToolUtil;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * 异步网络操作基类
 * 
 */
public abstract class NetworkAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	protected Boolean sessionTimeout = false;

	public interface TaskCallback {
		public void success();
		public void fail();
	}
	
	public interface TaskCallbackWithArg {
		public void success(Object arg);
	}

	protected MainActivity ctx;
	protected TaskCallback callback;
	protected int actionCode;

	/**
	 * ctx must be set before this runs with either handled exception type, because both toasts are
	 * posted through it.
	 */
	protected void dealNetworkException(Exception e, ExceptionCallBack exceptionCallBack){
		// Set for every exception type; MainActivity.onKeyUp reads it to choose between killing
		// the process and going to the home screen.
		AppConstants.EXIST_ERROR = true;
		if (e instanceof HttpHostConnectException) {
			LogUtil.e(NetworkAsyncTask.class.getSimpleName(), "HttpHostConnectException....");
			// A non-null callback replaces only the connection-refused toast; timeouts always show
			// the timeout message.
			if(exceptionCallBack != null){
				exceptionCallBack.deal();
			}else{
				ctx.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppToast.showShort(ctx, "网络未连接!");
					}
				});
			}
		}else if(e instanceof ConnectTimeoutException){
			ctx.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppToast.showLong(ctx , AppConstants.ERROR_NETWORK_TIMEOUT);
				}
			});
		}
		LogFileUtil.error(ToolUtil.getExceptionTrace(e));
		e.printStackTrace();
	}
	
	
}
