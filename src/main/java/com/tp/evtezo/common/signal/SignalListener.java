package com.tp.evtezo.common.signal;

/**
 * Controller extends this, so every AController and FController registers with SignalManager on
 * creation.
 */
public interface SignalListener {
	/**
	 * 处理signal消息
	 * @param signal
	 */
    boolean handleSignal(Signal signal);
}
