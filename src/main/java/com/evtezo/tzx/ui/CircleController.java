/*
 * Shows one Circle post with its comments and lets the user reply with text, a voice clip or
 * pictures. The post comes from a static signal that handleSignal must store before init runs.
 * That signal carries either the Circle itself or its id and school id, in which case getContent
 * fetches the post before initView builds the list. Sending a comment with pictures first uploads
 * them and then calls addComment; on success initRequest resets the reply state. While the screen
 * is resumed, a proximity sensor switches the audio mode between normal and in-communication.
 */
package com.evtezo.tzx.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;

import com.evtezo.tzx.R;
import com.evtezo.tzx.adapter.CommentAdapter;
import com.evtezo.tzx.bean.Circle;
import com.evtezo.tzx.bean.Upload;
import com.evtezo.tzx.common.AppContext;
import com.evtezo.tzx.common.BaseController;
import com.evtezo.tzx.widget.BodyView;
import com.evtezo.tzx.widget.InputView;
import com.tp.evtezo.annotation.C;
import com.tp.evtezo.annotation.S;
import com.tp.evtezo.common.http.bean.NoData;
import com.tp.evtezo.common.http.parser.ParameterMap;
import com.tp.evtezo.common.http.util.ActionUtils;
import com.tp.evtezo.common.signal.Signal;
import com.tp.evtezo.util.L;
import com.tp.evtezo.util.ToastUtil;
import com.tp.evtezo.widget.recycler.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

@C(Layout = R.layout.c_circle)
public class CircleController extends BaseController implements SensorEventListener
{
	public static final String TAG = "CircleController";

	/** 控件 */
	private SwipeRecyclerView TT_list;
	private InputView TT_input;


	/** 传递值 */
	private static Signal signal = null;
	/**
	 * pid, fid and name are set when a comment is tapped and reset to 0 and empty by initRequest.
	 */
	private int pid = 0;
	private int fid = 0;
	private String name = "";
	private int id;
	private int school_id;
	private Circle circle;
	private int audio_id = 0;
	private int audio_time =0;
	private String content = "";
	/**
	 * file_paths and picItems both hold the current picture selection; onActivityResult fills them
	 * and initRequest empties them.
	 */
	private ArrayList<String> file_paths = new ArrayList<>();
	private List<MediaItem> picItems;
	private String image_id = "";

	/** 传感器 */
	private AudioManager audioManager = null;
	private SensorManager sensorManager = null;
	private Sensor mProximiny = null;
	private float f_proximiny;






	@S(name = "CircleController")
	@Override
	public boolean handleSignal(Signal signal)
	{
		// The field is static, so the signal outlives this instance and is read again by init and
		// onResume.
		this.signal = signal;
		if(signal.intValue == -1) {
			TT_list.onRefresh();
		}
		// Returns true without calling the superclass.
		return true;
	}

	@Override
	public void init(Bundle savedInstanceState)
	{
		super.init(savedInstanceState);

		setToolbar(R.mipmap.ic_arrow_back,"");
		// When objectValue holds a Circle the view is built at once; otherwise intValue and
		// intValue2 are taken as id and school id, and getContent loads the post.
		if(signal.objectValue != null) {
			circle = (Circle) signal.objectValue;
			this.id = circle.getId();
			this.school_id = circle.getSchool_id();
			initView();
		} else {
			this.id = signal.intValue;
			this.school_id = signal.intValue2;
			getContent();
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// MODE_IN_CALL stays set until the sensor changes it or onDestroy restores it.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

	}

	private void initView()
	{
		// The post itself becomes the adapter's header, above the comments.
		final CommentAdapter adapter = new CommentAdapter(this,"quan");

		BodyView bodyView = new BodyView(this);
		bodyView.setData(circle);

		adapter.addHeader(bodyView);
		adapter.setOnCommentSelectedItemListener(new CommentAdapter.OnCommentSelectedItemListener() {
			@Override
			public void getSelectedItem(int p, int f, String n, int position)
			{
				// Tapping a comment stores its pid, fid and name and opens the input addressed to
				// that name; addComment later sends pid and fid.
				pid =p;
				fid =f;
				name =n;
				TT_input.startSend(name);
			}
		});

		TT_list.hasTipView(false);
		TT_list.setRefreshCircleColor(R.color.second_color);
		// Comments are loaded for topic table quan and this post's id.
		TT_list.set(adapter,"http://www.api-host.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Comment&_A=lists","topic_table","quan","topic_id",""+id);
		TT_list.onRefresh();
		TT_input.setOnSendListener(new InputView.OnSendListener() {
			@Override
			public void onSend(String c,int id,int time)
			{
				audio_id = id;
				audio_time = time;
				content = c;

				// When pictures have been picked and the text is within the limit, the files are
				// uploaded first and addComment is called from the upload callback.
				if(file_paths.size() > 0 && c.length() <= 100) {
					showWaitDialog("正在发送...", false);
					upLoadFile();
				} else {
					L.e(TAG,"CONTENT --> " + c);
					// Over 100 characters only a toast appears, even with pictures picked, e.g.
					// 120 characters with two pictures sends nothing.
					if(c.length() > 100) {
						ToastUtil.toast(CircleController.this, "评论内容不可以超过100字符", Gravity.CENTER);
					} else {
						showWaitDialog("正在发送...", false);
						addComment();
					}
				}
			}
		});


		TT_input.setAddPicListener(new InputView.AddPicListener() {
			@Override
			public void addPicListener()
			{
				// The earlier picks are passed in so the picker opens with them selected; request
				// code 100 is matched in onActivityResult.
				MediaOptions mediaOptions = new MediaOptions.Builder().canSelectMultiPhoto(true).selectPhoto().setMediaListSelected(picItems).build();
				MediaPickerActivity.open(CircleController.this, 100,mediaOptions);
			}
		});
	}

	private void addComment()
	{
		ParameterMap parameterMap = new ParameterMap();
		parameterMap.put("topic_table","quan");
		// topic_id comes from circle, which is set by the time initView has run.
		parameterMap.put("topic_id",""+circle.getId());
		parameterMap.put("uid",""+ AppContext.getInstance().getCurrentUser().getUid());
		parameterMap.put("school_id",""+ school_id);
		parameterMap.put("pid",""+pid);
		parameterMap.put("fid",""+fid);
		parameterMap.put("content", content);
		parameterMap.put("audio",""+audio_id);
		parameterMap.put("audio_time",""+ audio_time);
		// pic_id is the comma-ended id list from upLoadFile, or empty when no pictures were sent.
		parameterMap.put("pic_id",image_id);

		ActionUtils.getInstance(this).request(new ActionUtils.OnResponse() {
			@Override
			public void onSucceed(Object data)
			{
				hideWaitDialog();
				// After success the list reloads, and initRequest clears the reply target, voice
				// clip and pictures so the next comment starts fresh.
				TT_list.onRefresh();
				initRequest();
				ToastUtil.toast(CircleController.this,"发送成功", Gravity.CENTER);
			}

			@Override
			public void onFailed(String msg, int code)
			{
				hideWaitDialog();
				ToastUtil.toast(CircleController.this, msg, Gravity.CENTER);
			}
		}, NoData.class,false,"http://www.api-host.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Comment&_A=addComment",parameterMap);
	}


	private void upLoadFile()
	{
		List<File> listFile = new ArrayList();
		for(String path : file_paths) {
			// Files are sent as picked, with no image processing.
			listFile.add(new File(path));
		}

		ActionUtils.getInstance(this).upload(new ActionUtils.OnFileResponse<List<Upload>>() {
			@Override
			public void onProgress(float total, float progress)
			{

			}

			@Override
			public void onSucceed(List<Upload> data)
			{

				// image_id is built from this upload's ids before the comment is sent, so a resend
				// after a failed post does not attach the earlier upload too.
				image_id = "";
				for(Upload upload : data) {
					image_id += upload.getId() + ",";
				}

				addComment();

			}

			@Override
			public void onFailed(String msg, int code)
			{
				hideWaitDialog();
				ToastUtil.toast(CircleController.this, msg, Gravity.CENTER);
			}
		}, Upload.class,"http://www.api-host.example/dxxt/api.php?_R=App&_M=Common&_C=User&_A=uploadFile",listFile);
	}

	private void getContent()
	{
		ActionUtils.getInstance(this).request(new ActionUtils.OnResponse<Circle>() {
			@Override
			public void onSucceed(Circle data)
			{
				// school_id is replaced with the value from the loaded post.
				circle = data;
				school_id = circle.getSchool_id();
				initView();
			}

			@Override
			public void onFailed(String msg, int code)
			{
				ToastUtil.toast(CircleController.this, msg, Gravity.CENTER);
			}
		}, Circle.class,false,"http://www.api-host.example/dxxt/api.php?_R=Modules&_M=JDI&_C=Quan&_A=getQuanById","id",""+id,"school_id",""+school_id);
	}

	private void initRequest()
	{
		name = "";
		pid = fid = 0;
		audio_id = audio_time = 0;
		content= "";
		image_id = "";
		file_paths.clear();
		picItems = null;
		TT_input .setPicHas(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100, the picker opened by addPicListener, is handled.
		if(requestCode == 100) {
			if(resultCode == Activity.RESULT_OK) {
				picItems = MediaPickerActivity.getMediaItemSelected(data);
				TT_input .setPicHas(picItems.size() > 0);
				// The picker returns the whole selection, earlier picks included, so file_paths
				// is filled afresh from it.
				file_paths.clear();
				for(MediaItem item : picItems) {
					file_paths.add(item.getPathOrigin(this));
					L.e(TAG,"Image Path ---->" + item.getPathOrigin(this));
				}
			}
			else {
				L.e(TAG,"Error to get media, NULL");
			}
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Sensor events arrive only between onResume and onPause.
		sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
		// The static signal keeps intValue -1, so every resume after such a signal reloads the
		// list again.
		if(signal != null && signal.intValue == -1) {
			TT_list.onRefresh();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		sensorManager.unregisterListener(this);
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Restores the audio mode that init and the sensor changed.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		f_proximiny = sensorEvent.values[0];
		L.e(L.TAG, "--> " + f_proximiny + " | " + mProximiny.getMaximumRange());
		// A reading at the sensor's maximum range means nothing is near, which gives normal mode;
		// any closer reading, e.g. 0, switches to in-communication mode.
		if (f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i)
	{

	}
}
