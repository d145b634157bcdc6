/*
 * Single no-argument hook that NetworkAsyncTask.dealNetworkException runs in place of its
 * connection-refused toast.
 */
package com.fenretor;

/**
 * 异常处理回调接口
 * 
 */
public interface ExceptionCallBack {
	void deal();
}
