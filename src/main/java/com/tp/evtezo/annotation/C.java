/*
 * Runtime class annotation that gives a controller its layout resource; because it is inherited,
 * subclasses of an annotated controller get the same Layout.
 */
package com.tp.evtezo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控制器的布局声明: DynamicCode.getLayoutId() 读取 Layout 作为控制器的界面布局。
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface C {
	int Layout();
}
