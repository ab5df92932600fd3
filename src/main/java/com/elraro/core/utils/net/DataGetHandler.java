/*
 * Meant for a background thread: it reads the bundled data file and posts the whole text as
 * msg.obj under the given what, to be handled on the handler's own thread. When the read fails it
 * only prints the stack trace and sends no message.
 */
package com.elraro.core.utils.net;

import android.content.Context;
import android.os.Handler;

import com.elraro.core.utils.JsonUtil;

/** Hands the navigation data, the data file's JSON text, to the handler as message what (msg.obj). */
public class DataGetHandler implements Runnable {
	private final Handler handler;
	private final int what;

	public DataGetHandler(Context context, Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void run() {
		try {
			handler.obtainMessage(what, JsonUtil.readLocalJson()).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
