/*
 * Base fragment controller whose init and beforeInitView do nothing and whose handleSignal returns
 * false for every signal. Subclasses may keep a Toolbar in the public field.
 */
package com.evtezo.tzx.common;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.controller.FController;

public class BaseFController extends FController {
	
	@Override
	public boolean handleSignal(Signal signal) {
		return false;
	}

	@Override
	public void beforeInitView() {
		
	}

	@Override
	public void init(Bundle savedInstanceState) {
		
	}

	public Toolbar toolbar;

}
