/*
 * A mutable message addressed to a listener name. It has loose int, boolean, string and object
 * slots whose meaning the sender and receiver must agree on for each action.
 */
package com.tp.evtezo.common.signal;

/**
 * 发给某个监听器(target 为监听器的名字)的消息,由 Signal.Bulider 构造。
 */
public class Signal {
	public String target;
	public int intValue;
	public int intValue2;
	public boolean booleanValue;
	public String action;
	public Object objectValue;

	/**
	 * Every setter writes into the one Signal created with the builder, and Build returns that
	 * same object, so setter calls made after Build still change it.
	 */
	public static class Bulider {
		private Signal signal = new Signal();

		public Bulider setTarget(String target) {
			signal.target = target;
			return this;
		}

		public Bulider setIntValue(int intValue) {
			signal.intValue = intValue;
			return this;
		}

		public Bulider setIntValue2(int intValue2) {
			signal.intValue2 = intValue2;
			return this;
		}

		public Bulider setBooleanValue(boolean booleanValue) {
			signal.booleanValue = booleanValue;
			return this;
		}

		public Bulider setAction(String action) {
			signal.action = action;
			return this;
		}

		public Bulider setObjectValue(Object objectValue) {
			signal.objectValue = objectValue;
			return this;
		}

		public Signal Build() {
			return signal;
		}
	}
}
