/*
 * Keeps two static maps keyed by listener name, one of registered listeners and one of queued
 * signals, and guards both with the class lock. Handlers are called outside that lock on the
 * caller's thread, so a handler may send signals or register listeners itself without deadlocking.
 */
package com.tp.evtezo.common.signal;

import com.tp.evtezo.annotation.S;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 按名字投递 Signal。监听器的名字为其 handleSignal 上的 @S(name)(沿类的继承链查找),没有时为类的简单名。
 * sendSignal 在调用线程上交给该名字下最近注册的监听器;没有监听器时信号等待,
 * 下一个以该名字注册的监听器在 addSignalListener 中按发送顺序收到它们。
 */
public class SignalManager {

	private static final Map<String, List<SignalListener>> listeners = new HashMap<>();
	private static final Map<String, List<Signal>> waiting = new HashMap<>();

	public static void addSignalListener(SignalListener listener) {
		String name = nameOf(listener);
		List<Signal> pending;
		synchronized (SignalManager.class) {
			List<SignalListener> list = listeners.get(name);
			if (list == null) {
				list = new ArrayList<>();
				listeners.put(name, list);
			}
			list.add(listener);
			// Queued signals are taken and cleared under the lock, so only this listener receives
			// them, even if others later register under the same name.
			pending = waiting.remove(name);
		}
		if (pending != null) {
			for (Signal signal : pending) {
				listener.handleSignal(signal);
			}
		}
	}

	public static void removeSignalListener(SignalListener listener) {
		String name = nameOf(listener);
		synchronized (SignalManager.class) {
			List<SignalListener> list = listeners.get(name);
			if (list != null) {
				// Searching from the end removes, by identity, the most recent registration of
				// this same instance, and only one of them.
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i) == listener) {
						list.remove(i);
						break;
					}
				}
				// Empty lists are removed, so the map holds only names that still have listeners.
				if (list.isEmpty()) {
					listeners.remove(name);
				}
			}
		}
	}

	public static void sendSignal(Signal signal) {
		SignalListener target = null;
		synchronized (SignalManager.class) {
			List<SignalListener> list = listeners.get(signal.target);
			if (list != null && !list.isEmpty()) {
				// Only the last registered listener receives the signal; earlier listeners with
				// the same name get nothing.
				target = list.get(list.size() - 1);
			} else {
				List<Signal> pending = waiting.get(signal.target);
				if (pending == null) {
					pending = new LinkedList<>();
					waiting.put(signal.target, pending);
				}
				pending.add(signal);
			}
		}
		if (target != null) {
			target.handleSignal(signal);
		}
	}

	private static String nameOf(SignalListener listener) {
		// The first class up the chain whose own handleSignal carries @S wins; a declaration
		// without @S does not stop the search.
		for (Class<?> cls = listener.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Method method = cls.getDeclaredMethod("handleSignal", Signal.class);
				S s = method.getAnnotation(S.class);
				if (s != null) {
					return s.name();
				}
			} catch (NoSuchMethodException e) {
				// 这一层没有声明 handleSignal,继续看父类
			}
		}
		return listener.getClass().getSimpleName();
	}
}
