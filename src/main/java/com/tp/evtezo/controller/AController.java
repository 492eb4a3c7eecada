/*
 * Activity base for screens whose layout and actions come from a DynamicCode helper. onCreate
 * calls beforeInitView before the superclass, then takes the layout id from DynamicCode, binds it,
 * registers with SignalManager and calls init. onDestroy tells ThreadPoolManager the controller is
 * going away and unregisters it. actionPerformed hands its arguments to the same DynamicCode
 * instance, and the remaining methods start or finish activities and show or hide a SimpleHUD wait
 * dialog.
 */
package com.tp.evtezo.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.support.v7.app.AppCompatActivity;

import com.tp.evtezo.common.DynamicCode;
import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.ThreadPoolManager;
import com.tp.evtezo.common.http.ActionDeal;
import com.tp.evtezo.common.http.parser.DataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.dialog.SimpleHUD;

public abstract class AController extends AppCompatActivity implements Controller {
	
	private DynamicCode dynamicCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so a subclass hook here sees no state the superclass
        // creates.
        beforeInitView();
        super.onCreate(savedInstanceState);
        
        dynamicCode = new DynamicCode(this);
        setContentView(dynamicCode.getLayoutId());
        // bind is called only after setContentView, so the layout's views are already attached
        // when it runs.
        dynamicCode.bind();
        
        // Registered before init so signals can reach the subclass from then on; removed again in
        // onDestroy.
        SignalManager.addSignalListener(this);
        init(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
		ThreadPoolManager.getInstance().controllerDestroy(this);
    	SignalManager.removeSignalListener(this);
        super.onDestroy();
    }

	/**
	 * Controller's plain form of the lookup; the support library's own is generic, which does not implement it.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	public void actionPerformed(ActionDeal actionDeal, DynamicDeal dynamicDeal, DataParser dataParser, JDIParamParser jdiParamParser, ParameterMap params) {
		// dynamicCode is assigned in onCreate, so a call before then finds it null.
		dynamicCode.actionPerformed(actionDeal, dynamicDeal, dataParser, jdiParamParser, params);
	}

    public void pushController(Class<? extends Activity> ac) {
        Intent intent = new Intent(this, ac);
        startActivity(intent);
    }
    
    public void popController() {
        finish();
    }
    
    public void showWaitDialog(String msg, boolean lock) {
    	SimpleHUD.showLoadingMessage(this, msg, lock);
    }
    
    public void hideWaitDialog() {
    	SimpleHUD.dismiss();
    }

}
