/*
 * Maps an exception thrown by a web task to a message box shown on the listener's context. Named
 * classes are matched exactly, so their subclasses skip those branches. Only IOException and
 * TimeOutException are matched with instanceof.
 */
package com.dratetix.gaixuntong.im.web.resultlistener;

import android.content.Context;

import com.g.seed.util.MessageBox;
import com.g.seed.web.exception.DataException;
import com.g.seed.web.exception.NotFoundException;
import com.g.seed.web.exception.ServerException;
import com.g.seed.web.exception.StatusCodeException;
import com.g.seed.web.exception.TimeOutException;
import com.g.seed.web.resultlistener.JsonResultListener2;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 异常捕捉器
 */
public class MyResultListenerE extends JsonResultListener2 implements IJsonResultListener {

	public MyResultListenerE(Context context) {
		super(context);
	}
	
	@Override
	public void exception(Exception e) {
		Class<?> clazz = e.getClass();

		if (clazz.equals(DataException.class)){
			MessageBox.show(getContext(),"服务器繁忙");
		}else if (clazz.equals(UnknownHostException.class)){
			MessageBox.show(getContext(),"网络连接失败，请检查网络设置");
		}else if (clazz.equals(SocketTimeoutException.class)){
			MessageBox.show(getContext(),"网络连接超时");
		}else if (clazz.equals(ConnectTimeoutException.class)){
			MessageBox.show(getContext(),"网络连接超时");
		}else if (e instanceof IOException){
			MessageBox.show(getContext(),"网络连接失败，请检查网络设置");
		}else if (e instanceof TimeOutException){
			MessageBox.show(getContext(),"网络连接超时");
		}else if (clazz.equals(ServerException.class)){
			MessageBox.show(getContext(),"服务器繁忙");
		}else if (clazz.equals(NotFoundException.class)){
			MessageBox.show(getContext(),"服务器繁忙");
		}else if (clazz.equals(StatusCodeException.class)){
			MessageBox.show(getContext(),"服务器繁忙");
		}else {
			MessageBox.show(getContext(),"未知错误");
		}
	}

}
