/*
 * Contract shared by AController and FController: a signal listener that can look up views, run
 * setup hooks and route actions to its DynamicCode.
 */
package com.tp.evtezo.controller;

import android.os.Bundle;
import android.view.View;

import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.http.ActionDeal;
import com.tp.evtezo.common.http.parser.DataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.signal.SignalListener;

public interface Controller extends SignalListener {

	void beforeInitView();

	View findViewById(int id);

	void init(Bundle savedInstanceState);

	void actionPerformed(ActionDeal actionDeal, DynamicDeal dynamicDeal, DataParser dataParser, JDIParamParser jdiParamParser, ParameterMap params);

}
