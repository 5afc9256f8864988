/*
 * Single shared Otto bus whose post may be called from any thread and whose unregister tolerates
 * objects that were never registered.
 */
package com.dortavo.yxx.android.eventbus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * 应用内事件总线（Otto）。事件总在主线程派发；注销一个未注册的对象不报错。
 */
public class AppBus extends Bus {

	private static final AppBus bus = new AppBus();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static AppBus getInstance() {
		return bus;
	}

	@Override
	public void post(final Object event) {
		// On the main thread the event is delivered synchronously; from any other thread it is
		// queued on the main looper and arrives later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.post(event);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AppBus.super.post(event);
				}
			});
		}
	}

	@Override
	public void unregister(Object object) {
		try {
			super.unregister(object);
		} catch (IllegalArgumentException e) {
			// 未注册过（如 lazyLoad 之前就销毁的 Fragment）
		}
	}
}
