/*
 * Fragment version of AController. onCreate creates the DynamicCode helper and registers with
 * SignalManager. onCreateView inflates the layout DynamicCode names, binds it, runs init and
 * returns the view, which findViewById then searches. onDestroy notifies ThreadPoolManager and
 * unregisters. The helpers navigate through the host activity and show toasts or a SimpleHUD wait
 * dialog.
 */
package com.tp.evtezo.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tp.evtezo.common.DynamicCode;
import com.tp.evtezo.common.DynamicDeal;
import com.tp.evtezo.common.ThreadPoolManager;
import com.tp.evtezo.common.http.ActionDeal;
import com.tp.evtezo.common.http.parser.DataParser;
import com.tp.evtezo.common.http.parser.JDIParamParser;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.signal.SignalManager;
import com.tp.evtezo.widget.dialog.SimpleHUD;

public abstract class FController extends Fragment implements Controller {

	private DynamicCode dynamicCode;

	public View mview;

	@Override
	public View findViewById(int id) {
		// mview stays null until onCreateView, so an earlier lookup throws NullPointerException.
		return mview.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// No parent is given, so the view is not attached here and the root's layout params are
		// ignored.
		mview = inflater.inflate(dynamicCode.getLayoutId(), null);
		dynamicCode.bind();
		init(savedInstanceState);
		return mview;
	}

	public String getModuleName() {
		return dynamicCode.getModuleName();
	}

	@Override
	public void onDestroy() {
		// Unlike AController, the superclass teardown runs before the controller is unregistered.
		super.onDestroy();
		ThreadPoolManager.getInstance().controllerDestroy(this);
		SignalManager.removeSignalListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dynamicCode = new DynamicCode(this);
		SignalManager.addSignalListener(this);
	}

	public final void pushController(Class<? extends Activity> ac) {
		Intent intent = new Intent(getActivity(), ac);
		startActivity(intent);
	}

	public final void popController() {
		getActivity().finish();
	}

	@Override
	public void actionPerformed(ActionDeal actionDeal, DynamicDeal dynamicDeal,
								DataParser dataParser, JDIParamParser jdiParamParser,
								ParameterMap params) {
		dynamicCode.actionPerformed(actionDeal, dynamicDeal, dataParser,
				jdiParamParser, params);
	}

	public void showCentenrToast(String warn) {
		// A null message shows nothing; an empty one still shows a toast.
		if (warn != null)
		{
			Toast toast = Toast.makeText(getActivity(), warn, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}


	public void showBottomToast(String warn) {
		if (warn != null)
		{
			Toast toast = Toast.makeText(getActivity(), warn, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	protected void showWaitDialog(String msg, boolean lock) {
		SimpleHUD.showLoadingMessage(getActivity(), msg, lock);
	}

	protected void hideWaitDialog() {
		SimpleHUD.dismiss();
	}
}
