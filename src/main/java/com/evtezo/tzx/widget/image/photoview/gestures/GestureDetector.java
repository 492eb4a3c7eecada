/*
 * Detects touch gestures, reports whether scaling or dragging is in progress, and forwards results
 * to a listener.
 */
package com.evtezo.tzx.widget.image.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);
	
	boolean isScaling();

	boolean isDragging();

	void setOnGestureListener(OnGestureListener listener);

}
