/*
 * Shows a device's push messages as a list grouped by day, and lets the user open, delete or
 * answer them. The host SendInfoActivity hands messages to refresh(); processData inserts a date
 * header row before each new day, and MyAdapter draws header rows and message rows differently.
 * Pull-to-refresh asks the activity for more data, and the handler collapses the header when the
 * activity reports completion. Server calls for approving a request or deleting a tracking notice
 * go through NetUtils and come back to the same handler. The handler reads the pending item from
 * the fields selectItem, isauth and deleteItem.
 */
package com.gardenor.location.push;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardenor.location.bean.param.AuthPhoneParams;
import com.gardenor.location.bean.param.DeleteOwnerLogParams;
import com.gardenor.location.net.NetUtils;
import com.gardenor.location.utils.ConstantValues;
import com.gardenor.location.utils.DensityUtil;
import com.gardenor.location.view.PullRefreshListView;
import com.gardenor.location.view.PullRefreshListView.PullRefreshListener;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.module.map.sendInfo.SendInfoActivity;
import com.gardenor.ptacjyp.module.map.sendInfo.SendInfoActivity.CustomData;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Expects to be hosted by SendInfoActivity, since every activity call casts getActivity() to that
 * class.
 */
public class MessageFragment extends Fragment {

	/**
	 * Message code the handler uses to end the pull-to-refresh animation. Chosen apart from the
	 * ParamsType codes the handler also switches on.
	 */
	private static final int HIDE_HEADER = 1;
	/**
	 * Rows as the adapter shows them. Date header rows (type 8) are mixed in with the messages.
	 */
	private List<CustomData> data = new ArrayList<CustomData>();
	/**
	 * Positions in data of the last message of each day. getView hides the divider of those rows
	 * so no line shows above the next date header.
	 */
	private List<Integer> list = new ArrayList<Integer>();
	private PullRefreshListView lv;
	private MyAdapter adapter;
	private CustomData deleteItem;

	/**
	 * Rebuilds data and list from source, which must already be ordered so that messages of one
	 * day are adjacent. Example with A1, A2 on day A and B1 on day B: i=0 adds header A then A1;
	 * i=1 adds A2; i=2 records 2 in list, then adds header B and B1; the final step records 4. The
	 * result is data [hdrA, A1, A2, hdrB, B1] and list [2, 4]. An empty source leaves data empty
	 * and list holding -1, which matches no position.
	 */
	public void processData(List<CustomData> source) {
		list.clear();
		data.clear();
		for (int i = 0; i < source.size(); i++) {
			CustomData item = source.get(i);
			if (i == 0) {
				CustomData s = new CustomData();
				s.type = 8;
				// time is "day time" separated by a space; only the day part goes into the header.
				String[] times = item.time.split(" ");
				s.time = formatDate(times[0]);
				data.add(s);
			} else {
				String newDay = newDayOf(item, source.get(i - 1));
				if (newDay != null) {
					// Runs before the new header is added, so size - 1 is the last message of the
					// previous day.
					list.add(data.size() - 1);
					CustomData s = new CustomData();
					s.type = 8;
					s.time = formatDate(newDay);
					data.add(s);
				}
			}
			data.add(item);
		}
		// Marks the very last message, which has no following header.
		list.add(data.size() - 1);
	}

	/**
	 * Takes "year-month-day" numbers and returns the display text: the date itself, or the
	 * today/yesterday string, followed by a fixed word and the weekday name. Calendar months count
	 * from zero, hence the minus one.
	 */
	public String formatDate(String date) {
		String[] split = date.split("-");
		Calendar c = Calendar.getInstance();
		c.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1,
				Integer.parseInt(split[2]));
		int day_of_week = c.get(Calendar.DAY_OF_WEEK);
		String resultWeek = "";
		switch (day_of_week) {
		case Calendar.SUNDAY:
			resultWeek = getString(R.string.attendance_Sunday);
			break;
		case Calendar.MONDAY:
			resultWeek = getString(R.string.attendance_monday);
			break;
		case Calendar.TUESDAY:
			resultWeek = getString(R.string.attendance_Tuesday);
			break;
		case Calendar.WEDNESDAY:
			resultWeek = getString(R.string.attendance_Wednesday);
			break;
		case Calendar.THURSDAY:
			resultWeek = getString(R.string.attendance_Thursday);
			break;
		case Calendar.FRIDAY:
			resultWeek = getString(R.string.attendance_Friday);
			break;
		case Calendar.SATURDAY:
			resultWeek = getString(R.string.attendance_Saturday);
			break;
		}
		// c keeps the current time of day from getInstance(), so adding one day and asking isToday
		// detects yesterday.
		if (DateUtils.isToday(c.getTimeInMillis())) {
			// 是今天
			date = getString(R.string.today);
		} else if (DateUtils.isToday(c.getTimeInMillis() + DateUtils.DAY_IN_MILLIS)) {
			date = getString(R.string.yesterday);
		}
		return date + "星期" + resultWeek;
	}

	/**
	 * Returns the day part of s1 when it differs from s2's day, or null when both fall on the same
	 * day.
	 */
	private String newDayOf(CustomData s1, CustomData s2) {
		String time1 = s1.time.split(" ")[0];
		String time2 = s2.time.split(" ")[0];
		if (time1.equals(time2)) {
			time1 = null;
		}
		return time1;
	}

	/**
	 * Builds the list view in code, without a layout. isDestroy is reset here so that refresh
	 * callbacks are accepted again after the view is recreated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		lv = new PullRefreshListView(getActivity());
		handler.isDestroy = false;
		lv.setCanRefresh(true);
		lv.setDividerHeight(0);
		lv.setPullRefreshListener(new PullRefreshListener() {
			@Override
			public void onRefresh() {
				((SendInfoActivity) getActivity())
						.loadMoreData(new RefreshListener() {
							// Routes completion through the handler instead of touching lv
							// directly. It is dropped once onDestroyView has set isDestroy.
							@Override
							public void loadDataComplete() {
								if (handler != null && !handler.isDestroy) {
									handler.sendEmptyMessage(HIDE_HEADER);
								}
							}
						});
			}

			@Override
			public void onLoadMore() {
			}
		});

		String dateStr = getString(R.string.refresh_time)
				+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
		lv.setRefreshTime(dateStr);
		return lv;
	}

	/**
	 * The adapter is attached here, after onCreateView, so any data already passed to refresh()
	 * appears on the first draw.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of data indices, so position - 1 is the row's data
				// index.
				CustomData customData = data.get(position - 1);
				// Date header rows cannot be deleted. The event is still consumed by returning
				// true, so no click follows.
				if (customData.type != 8) {
					new DeleteMsgDialog(getActivity(), customData).show();
				}
				return true;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CustomData customData = data.get(position - 1);
				switch (customData.type) {
				case 6:
					// 进出围栏信息
					if (customData.notice == 1) {
						Intent intent = new Intent(getActivity(),
								PushMsgDetailActivity.class);
						intent.putExtra("terminalid",
								((SendInfoActivity) getActivity())
										.getTerminalid());
						intent.putExtra("type", 61);
						intent.putExtra("time", customData.time);
						intent.putExtra("origilng", customData.origilng);
						intent.putExtra("origilat", customData.origilat);
						intent.putExtra("fencingid", customData.fencingid);
						intent.putExtra("desc", customData.content);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								PushMsgDetailActivity.class);
						intent.putExtra("terminalid",
								((SendInfoActivity) getActivity())
										.getTerminalid());
						intent.putExtra("type", 62);
						intent.putExtra("time", customData.time);
						intent.putExtra("origilng", customData.origilng);
						intent.putExtra("origilat", customData.origilat);
						intent.putExtra("fencingid", customData.fencingid);
						intent.putExtra("desc", customData.content);
						startActivity(intent);
					}
					break;
				case 7:
					// sos报警进行跳转
					Intent intent = new Intent(getActivity(),
							PushMsgDetailActivity.class);
					intent.putExtra("terminalid",
							((SendInfoActivity) getActivity()).getTerminalid());
					intent.putExtra("type", 7);
					intent.putExtra("time", customData.time);
					intent.putExtra("origilng", customData.origilng);
					intent.putExtra("origilat", customData.origilat);
					intent.putExtra("desc", customData.content);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Rebuilds the rows even if the view does not exist yet. The redraw and timestamp only happen
	 * once both lv and the adapter are created.
	 */
	public void refresh(List<CustomData> data) {
		processData(data);
		if (lv != null && adapter != null) {
			adapter.notifyDataSetChanged();
			// 设置最新更新时间
			String dateStr = getString(R.string.refresh_time)
					+ new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date());
			lv.setRefreshTime(dateStr);
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Header rows get a fresh TextView on every call and are never recycled. They are 25dp
			// high with 7dp left padding.
			View retView = null;
			final CustomData customData = data.get(position);
			if (customData.type == 8) {
				TextView tv = new TextView(getActivity());
				retView = tv;
				tv.setText(customData.time);
				tv.setBackgroundColor(getResources().getColor(
						R.color.security_time));
				tv.setPadding(DensityUtil.dip2px(getActivity(), 7), 0, 0, 0);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setTextColor(getResources().getColor(R.color.text1));
				tv.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, DensityUtil
								.dip2px(getActivity(), 25)));
			} else {
				ViewHolder viewHolder = null;
				View view;
				// A recycled header TextView has no ViewHolder tag, so a message row inflates a
				// new layout instead of reusing it.
				if (convertView == null || convertView instanceof TextView) {
					view = View.inflate(getActivity(),
							R.layout.security_lv_item, null);
					viewHolder = new ViewHolder();

					viewHolder.title_tv = (TextView) view
							.findViewById(R.id.title_tv);
					viewHolder.content_tv = (TextView) view
							.findViewById(R.id.content_tv);

					viewHolder.ok_btn = (Button) view
							.findViewById(R.id.ok_btn);
					viewHolder.cancel_btn = (Button) view
							.findViewById(R.id.cancel_btn);

					viewHolder.title_icon = (ImageView) view
							.findViewById(R.id.title_icon);
					viewHolder.lv_divider = view.findViewById(R.id.lv_divider);
					viewHolder.right_image = view
							.findViewById(R.id.right_image);
					view.setTag(viewHolder);
				} else {
					view = convertView;
					viewHolder = (ViewHolder) view.getTag();
				}

				if (list.contains(position)) {
					viewHolder.lv_divider.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.lv_divider.setVisibility(View.VISIBLE);
				}

				// Recycled rows may carry visible buttons from a type 2 row, so both are hidden
				// first and shown again only where needed.
				viewHolder.ok_btn.setVisibility(View.GONE);
				viewHolder.cancel_btn.setVisibility(View.GONE);
				switch (customData.type) {
				case 1:
					viewHolder.title_tv.setText(getString(R.string.apply_result));
					viewHolder.title_icon.setBackgroundResource(R.drawable.authpass);
					viewHolder.right_image.setVisibility(View.GONE);
					break;
				case 2:
					viewHolder.title_tv.setText(getString(R.string.follow_notice));
					viewHolder.title_icon.setBackgroundResource(R.drawable.authphone_untreated);
					viewHolder.right_image.setVisibility(View.GONE);
					// A request not yet answered (isauth 0) offers approve and refuse.
					if (customData.status == 0) {
						viewHolder.ok_btn.setVisibility(View.VISIBLE);
						viewHolder.cancel_btn.setVisibility(View.VISIBLE);
						viewHolder.ok_btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								authPhone(customData, 1);
							}
						});
						viewHolder.cancel_btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								authPhone(customData, 0);
							}
						});
					}
					break;
				case 3:
					viewHolder.title_tv.setText(getString(R.string.transfer_admin));
					viewHolder.title_icon.setBackgroundResource(R.drawable.ownerchange);
					viewHolder.right_image.setVisibility(View.GONE);
					break;
				case 4:
					viewHolder.title_tv.setText(getString(R.string.chager_notice));
					viewHolder.title_icon.setBackgroundResource(R.drawable.ischager);
					viewHolder.right_image.setVisibility(View.GONE);
					break;
				case 5:
					viewHolder.title_tv.setText(getString(R.string.low_battery_notice));
					viewHolder.title_icon.setBackgroundResource(R.drawable.islowbat);
					viewHolder.right_image.setVisibility(View.GONE);
					break;
				case 6:
					if (customData.notice == 1) {
						viewHolder.title_tv.setText(getString(R.string.arrived_notice));
						viewHolder.title_icon.setBackgroundResource(R.drawable.pushfencing_come);
					} else {
						viewHolder.title_tv.setText(getString(R.string.leave_notice));
						viewHolder.title_icon.setBackgroundResource(R.drawable.pushfencing_gone);
					}
					viewHolder.right_image.setVisibility(View.VISIBLE);
					break;
				case 7:
					viewHolder.title_tv.setText("SOS报警");
					viewHolder.title_icon.setBackgroundResource(R.drawable.sosmsg);
					viewHolder.right_image.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

				// Needs a space and at least one colon in time. For example, "10:05:30" is cut at
				// the last colon to "10:05", giving "10:05  " plus the content.
				String time = customData.time;
				String[] split = time.split(" ");
				String substring = split[1];
				substring = substring.substring(0, substring.lastIndexOf(":"));
				String content = substring + "  " + customData.content;
				SpannableStringBuilder builder = new SpannableStringBuilder(
						content);
				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				ForegroundColorSpan redSpan = new ForegroundColorSpan(
						getResources().getColor(R.color.text1));
				// Colours characters 0 to 5, which covers the five-character "HH:mm" prefix.
				builder.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

				viewHolder.content_tv.setText(builder);
				retView = view;
			}
			return retView;
		}
	}

	/**
	 * Caches the child views of an inflated message row in its tag so getView skips repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		public TextView title_tv;
		public TextView content_tv;
		public Button ok_btn;
		public Button cancel_btn;
		public ImageView title_icon;
		public View lv_divider;
		public View right_image;
	}

	/**
	 * Handles both the pull-to-refresh completion and replies from NetUtils.loadData. The reply's
	 * response text is in msg.obj, and a null value is treated as no network.
	 */
	private MyHandler handler = new MyHandler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_HEADER:
				String dateStr = getString(R.string.refresh_time)
						+ new SimpleDateFormat("MM-dd HH:mm:ss")
								.format(new Date());
				lv.onRefreshComplete(dateStr);
				break;
			// Reply to the server delete of a tracking notice. Only result 0 removes the local
			// record, under AUTHPHONE_URI, along with the list row. Any other result just closes
			// the wait dialog.
			case ConstantValues.ParamsType.DeleteOwnerLogParams:
				// The reply can arrive after the fragment has left its activity. In that case it
				// is ignored, because every following step needs the activity.
				if (getActivity() == null) {
					break;
				}
				((SendInfoActivity) getActivity()).dissmissWaitDialog();
				String response = (String) msg.obj;
				if (response != null) {
					int result = NetUtils.firstParse(response);
					if (result == 0) {
						Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT)
								.show();
						((SendInfoActivity) getActivity()).delete(
								MyContentProvider.AUTHPHONE_URI, deleteItem._id, deleteItem);
						data.remove(deleteItem);
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getActivity(), "请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Reply to approve/refuse. It uses selectItem and isauth from the latest authPhone
			// call, so a second request made before this reply overwrites them. Result 0 stores
			// the chosen value; result 7 shows a timeout toast; 7 and any other non-zero result
			// store status 3.
			case ConstantValues.ParamsType.AuthPhoneParams:
				if (getActivity() == null) {
					break;
				}
				((SendInfoActivity) getActivity()).dissmissWaitDialog();
				String response2 = (String) msg.obj;
				if (response2 != null) {
					int result = NetUtils.firstParse(response2);
					if (result == 0) {
						((SendInfoActivity) getActivity())
								.processLocalAuthPhoneData(selectItem.logid,
										selectItem.imei, selectItem.phone,
										isauth);
					} else if (result == 7) {
						// 该消息已超时
						Toast.makeText(getActivity(), "操作失败,该消息已超时",
								Toast.LENGTH_SHORT).show();
						((SendInfoActivity) getActivity())
								.processLocalAuthPhoneData(selectItem.logid,
										selectItem.imei, selectItem.phone,
										3);
					} else {
						((SendInfoActivity) getActivity())
								.processLocalAuthPhoneData(selectItem.logid,
										selectItem.imei, selectItem.phone,
										3);
					}
				} else {
					Toast.makeText(getActivity(), "请检查网络连接",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Marks the handler so late loadDataComplete callbacks do not post HIDE_HEADER to a view that
	 * no longer exists.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		handler.isDestroy = true;
	}

	/**
	 * Value sent by the pending authPhone request, read back by the handler when the reply
	 * arrives.
	 */
	private int isauth;
	/**
	 * Message whose request is pending. Read by the handler's AuthPhoneParams case.
	 */
	private CustomData selectItem;

	/** 已绑定的手机监视授权操作 */
	private void authPhone(CustomData data, int isauth) {
		((SendInfoActivity) getActivity()).showWaitDialog();
		// Loads the stored user key and id each time, because they go into every request.
		AccountPerference mAccountPerference = new AccountPerference();
		mAccountPerference.load();
		this.isauth = isauth;
		selectItem = data;
		NetUtils.loadData(handler, new AuthPhoneParams(
				mAccountPerference.userkey, mAccountPerference.userid,
				data.phone, data.imei, isauth, data.logid), getActivity());
	}

	/** 安防信息中删除 对话框 */
	private class DeleteMsgDialog extends Dialog {

		/**
		 * Message this dialog offers to delete. Chosen by the long click.
		 */
		private CustomData customData;

		public DeleteMsgDialog(Context context, CustomData customData) {
			super(context);
			this.customData = customData;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Must run before setContentView, since window features can only be requested before
			// content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.dialog_cancelterminal);
			setDialogAttributes();
			initDialogView();
		}

		/** 设置对话框窗口属性 */
		public void setDialogAttributes() {
			Window dialogWindow = this.getWindow();
			dialogWindow.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			lp.width = dm.widthPixels;
			dialogWindow.setAttributes(lp);
			dialogWindow.setBackgroundDrawable(new ColorDrawable(
					Color.TRANSPARENT));
		}

		/** 初始化对话框视图 */
		public void initDialogView() {
			TextView myTerminal = (TextView) this
					.findViewById(R.id.myTerminal);
			myTerminal.setText(getString(R.string.delete));
			TextView dialog_msg_tv = (TextView) this
					.findViewById(R.id.dialog_msg_tv);
			dialog_msg_tv.setText(getString(R.string.confirm_delete));
			this.findViewById(R.id.sureBtn).setOnTouchListener(
					new OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							// Acts only when the finger lifts. Returning false lets the button
							// continue its normal touch handling.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								DeleteMsgDialog.this.dismiss();
								// 执行删除操作
								Uri uri = null;
								// Each message type lives under its own content-provider URI. Any
								// type not matched above, including 7, falls to the SOS URI.
								if (customData.type == 1) {
									// 授权结果通知
									uri = MyContentProvider.AUTHPASS_URI;
								} else if (customData.type == 2) {
									// 跟踪通知: 先在服务器上删除, 成功后(1045)再移除这一行
									((SendInfoActivity) getActivity()).showWaitDialog();
									AccountPerference mAccountPerference = new AccountPerference();
									mAccountPerference.load();
									// Kept so the handler can remove this row once the server
									// confirms. Returns early so the local delete below is skipped
									// until then.
									deleteItem = customData;
									NetUtils.loadData(handler, new DeleteOwnerLogParams(
											mAccountPerference.userkey, mAccountPerference.userid,
											customData.logid), getActivity());
									return false;
								} else if (customData.type == 3) {
									// 换主通知
									uri = MyContentProvider.OWNERCHANGE_URI;
								} else if (customData.type == 4) {
									// 充值通知
									uri = MyContentProvider.ISCHAGER_URI;
								} else if (customData.type == 5) {
									// 低电通知
									uri = MyContentProvider.ISLOWBAT_URI;
								} else if (customData.type == 6) {
									// 围栏通知
									uri = MyContentProvider.PUSHFENCING_URI;
								} else {
									// sos通知
									uri = MyContentProvider.SOSMSG_URI;
								}
								((SendInfoActivity) getActivity()).delete(uri,
										customData._id, customData);

								// Types other than 2 are removed from storage and from the list at
								// once, without a server call.
								data.remove(customData);
								adapter.notifyDataSetChanged();
							}
							return false;
						}
					});

			// Cancel only closes the dialog; nothing is deleted.
			this.findViewById(R.id.cancelBtn).setOnTouchListener(
					new OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								DeleteMsgDialog.this.dismiss();
							}
							return false;
						}
					});
		}
	}

}
