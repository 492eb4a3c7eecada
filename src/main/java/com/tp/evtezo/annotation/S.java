package com.tp.evtezo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在 handleSignal 上: name 为该监听器在 SignalManager 中的名字(Signal.target 与之对应)。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface S {
	String name();
}
