// Stand-in for dhroid's FaceGVAdapter (dhroid is served by no registry): one grid cell per face
// name; a cell is a LinearLayout of the face image (from assets face/png/) and a hidden TextView
// holding its asset path "face/png/" + name, which the click handlers read.
package net.duohuo.dhroid.view.faceview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.List;

public class FaceGVAdapter extends BaseAdapter {

	private List<String> mList;

	private Context mContext;

	public FaceGVAdapter(List<String> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout cell;
		if (convertView instanceof LinearLayout) {
			cell = (LinearLayout) convertView;
		} else {
			cell = new LinearLayout(mContext);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			int pad = (int) (4 * mContext.getResources().getDisplayMetrics().density);
			cell.setPadding(pad, pad, pad, pad);
			cell.addView(new ImageView(mContext));
			TextView text = new TextView(mContext);
			text.setVisibility(View.GONE);
			cell.addView(text);
		}
		String path = "face/png/" + mList.get(position);
		ImageView image = (ImageView) cell.getChildAt(0);
		try {
			InputStream in = mContext.getAssets().open(path);
			try {
				image.setImageBitmap(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			image.setImageDrawable(null);
		}
		((TextView) cell.getChildAt(1)).setText(path);
		return cell;
	}
}
