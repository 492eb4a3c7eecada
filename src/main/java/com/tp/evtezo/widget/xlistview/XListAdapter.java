/*
 * A list adapter that fills each row by reflection. For each name in dataBind, it looks up a view
 * id registered under "item_" plus that name, reads the field of the same name from the row's data
 * object, and sets the view according to its type. Rows are inflated from one layout, or reused
 * when Android passes a recycled view. After each field is bound, an optional DoSomeForView hook
 * may adjust the view further. Any failure while binding one field is printed and skipped, so the
 * rest of the row still binds.
 */
package com.tp.evtezo.widget.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tp.evtezo.common.DynamicCode;
import com.tp.evtezo.controller.Controller;
import com.tp.evtezo.util.L;
import com.tp.evtezo.widget.LabelView;
import com.tp.evtezo.widget.imageview.AsyImageView;

import java.lang.reflect.Field;
import java.util.List;

public class XListAdapter extends BaseAdapter {

	/**
	 * A view that implements this gets its visibility from the field value instead of any content.
	 */
	public interface VisiableAndGone {

		void setVisibility(int visiableOrGone);
	}

	private LayoutInflater mInflater;

	private List datas;

	private Class cls;

	/**
	 * Called with the row position, the child view just bound, and the whole row view.
	 */
	public interface DoSomeForView {

		void doSome(int position, View dataBinderView, View view);
	}

	private DoSomeForView doSomeForView;

	/**
	 * Field names on cls. Each one also picks the view id registered under "item_" plus the name.
	 */
	private String[] dataBind;

	private int mDropDownResource;

	private int mResource;

	private Context context;

	private Controller controller;

	public XListAdapter(Controller controller, List datas, Class cls, int resource, String[] dataBind) {
		this.controller = controller;

		// The controller must itself be a Context, or this cast throws ClassCastException.
		this.context = (Context) controller;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.datas = datas;
		this.cls = cls;
		mDropDownResource = mResource = resource;
		this.dataBind = dataBind;
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		if (convertView == null) {
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		bindView(position, view);
		return view;
	}

	private void bindView(int position, View view) {
		// A null item returns at once, so a recycled row keeps the values it showed last.
		Object data = datas.get(position);
		if (data == null) {
			return;
		}

		for (int i = 0; i < dataBind.length; i++) {
			// For example, the field name "price" is looked up under the key "item_price".
			Integer viewId = DynamicCode.customViewIdMap.get("item_" + dataBind[i]);
			if (viewId == null) {
				L.e(L.TAG, dataBind[i] + "变量在布局文件中找不到请确保控件存在并且命名合法!");
				// An unknown id, like a view missing from the layout, only skips that one field.
				continue;
			}
			View v = view.findViewById(viewId);
			if (v == null) {
				continue;
			}
			Object value = null;
			try {
				// The name "lable" reads no field, so value stays null. Only the RelativeLayout
				// branch uses that name usefully.
				if (!(dataBind[i].equals("lable"))) {
					// getDeclaredField sees only fields declared on cls itself. A missing name
					// throws, is caught below, and skips that view along with its DoSomeForView
					// call.
					Field field = cls.getDeclaredField(dataBind[i]);
					field.setAccessible(true);
					value = field.get(data);
				}
				// The order of these checks decides the binding. A CheckBox is both Checkable and
				// a TextView, so it gets a checked state, not text. AsyImageView is tested before
				// ImageView, so it takes the async loading path.
				if (v instanceof VisiableAndGone) {
					String stringValue = "null";
					if (value != null) {
						stringValue = value.toString();
					}
					// An Integer 0 becomes "0" and hides the view. A Boolean true, or "0.0", shows
					// it.
					if (stringValue.equals("false") || stringValue.equals("0") || stringValue.equals("null")) {
						v.setVisibility(View.GONE);
					} else {
						v.setVisibility(View.VISIBLE);
					}

				} else if (v instanceof Checkable) {
					String stringValue = "null";
					if (value != null) {
						stringValue = value.toString();
					}
					if (stringValue.equals("false") || stringValue.equals("0") || stringValue.equals("null")) {
						((Checkable) v).setChecked(false);
					} else {
						((Checkable) v).setChecked(true);
					}
				} else if (v instanceof TextView) {
					// A null field value is shown as the literal text "null".
					String stringValue = "null";
					if (value != null) {
						stringValue = value.toString();
					}
					setViewText((TextView) v, stringValue);
				} else if (v instanceof AsyImageView) {
					// An Integer is taken as a drawable resource id.
					if (value instanceof Integer) {
						setViewImage((ImageView) v, (Integer) value);
					} else {
						AsyImageView imageView = (AsyImageView) v;
						// The default image is set first, so a reused row does not go on showing
						// its old picture while the new one loads.
						setViewImage(imageView, imageView.default_image);
						// 以图片地址作为标记，防止错位
						if (value != null) {
							imageView.setTag(value.toString());
							imageView.loadImage(controller,  value.toString());
						}
					}
				} else if (v instanceof ImageView) {
					if (value instanceof Integer) {
						setViewImage((ImageView) v, (Integer) value);
					} else if (value == null) {
						// A null value clears the image left by a recycled row.
						setViewImage((ImageView) v, 0);
					} else {
						// This goes to the String overload, which tries a resource id first and
						// falls back to a URI.
						setViewImage((ImageView) v, value.toString());
					}
				} else if (v instanceof RelativeLayout) {

					// A new label is built on every bind and attached to the top-left of the
					// layout.
					LabelView labelView = new LabelView(context);
					labelView.setText("推荐");
					labelView.setTextSize(16);
					labelView.setBackgroundColor(Color.RED);
					labelView.setTargetView(v, 5, LabelView.Gravity.LEFT_TOP); // 显示在左上角

				} else {
					// This is thrown inside the try, so it is only printed, and the loop moves on
					// to the next field.
					throw new IllegalStateException(v.getClass().getName() + " is not a "
							+ " view that can be bounds by this XListAdapter");
				}

				// 可对view进行再操作
				if (doSomeForView != null) {
					doSomeForView.doSome(position, v, view);
				}

			} catch (Exception e) {
				// Catching here confines any reflection or binding error to one field of one row.
				e.printStackTrace();
			}

		}

	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mDropDownResource);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position, so ids are not stable across changes to the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	public DoSomeForView getDoSomeForView() {
		return doSomeForView;
	}

	public void setDoSomeForView(DoSomeForView doSomeForView) {
		this.doSomeForView = doSomeForView;
	}
	
	/**
	 * Only swaps the list. The caller still has to call notifyDataSetChanged for the rows to
	 * redraw.
	 */
	public void setDatas(List datas) {
		this.datas = datas;
	}

	public void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	public void setViewImage(ImageView v, String value) {
		try {
			// A string made only of digits is used as a resource id. Any other string is parsed as
			// a URI.
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			v.setImageURI(Uri.parse(value));
		}
	}

	public void setViewText(TextView v, String text) {
		v.setText(text);
	}

}
