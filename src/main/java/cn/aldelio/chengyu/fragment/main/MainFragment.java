/*
 * Runs the idiom-puzzle game screen: it loads a level and the coin balance, hands the level to the
 * grid widget, counts moves and elapsed ticks, and opens popups for the level result, idiom
 * details, withdrawal, withdrawal history and account binding. Most data-loader calls run inside
 * TaskUtil.loadingTask and, when they return a non-null JSONObject, wrap it in a Message tagged
 * with one of the constants below and send it to msgHandler, whose handleMessage updates views and
 * fields. sectionData, coinBalance, withdrawalRecordData, time and exCount are shared between
 * those handler branches and the popup builders, so a popup shows whatever the last handled
 * message stored. The timer is a Runnable reposted on the same handler, and the background music
 * player is created in onCreateView, paused in onStop, recreated if needed in onResume and
 * released in onDestroy.
 */
package cn.aldelio.chengyu.fragment.main;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.aldelio.chengyu.R;
import cn.aldelio.chengyu.activity.BaseActivity;
import cn.aldelio.chengyu.fragment.BaseFragment;

import com.torderia.common.utils.DateUtil;
import com.torderia.common.utils.DisplayTool;
import com.torderia.common.utils.FileUtil;
import com.torderia.common.utils.MyUtils;
import com.torderia.common.utils.ToastUtil;
import com.torderia.common.utils.WXTool;
import com.torderia.common.utils.dataloader.DataLoaderAccount;
import com.torderia.common.utils.dataloader.DataLoaderGame;
import com.torderia.common.utils.dataloader.DataLoaderUser;
import com.torderia.common.utils.task.TaskDelegator;
import com.torderia.common.utils.task.TaskUtil;
import com.torderia.common.widget.ChengYuGridView;
import com.torderia.common.widget.ChengYuRequireWordsGridView;
import com.torderia.common.widget.popwindow.CommonPopupWindow;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {

	/**
	 * Message.what codes for msgHandler; each loader sets one and handleMessage switches on it.
	 * TIMER_RUN comes from the timer Runnable and SHOW_PASS_SUCCESS from the grid's success
	 * callback rather than from a loader.
	 */
	public static final int LOAD_NEXT_SECTION_DATA_OK = 101;
	public static final int SHOW_PASS_SUCCESS = 102;
	public static final int LOAD_WITHDRAWAL_TO_WX_DATA = 103;
	public static final int LOAD_WITHDRAWAL_RECORD_DATA = 104;
	public static final int LOAD_BIND_WX_PUB_STATUS_DATA = 105;
	public static final int LOAD_ACCOUNT_DATA = 106;
	public static final int LOAD_MARQUEE_DATA = 107;
	public static final int TIMER_RUN = 108;
	public static final int LOAD_COLLECT_CHENGYU_DATA = 109;

	/**
	 * Root of the inflated game layout; the handler looks up its text views through it on every
	 * update.
	 */
	View mainView = null;
	ChengYuGridView chengYuGridView;
	/**
	 * Looping background music; it is null before onCreateView, after onDestroy releases it, or
	 * when creation failed inside the try.
	 */
	MediaPlayer mediaPlayer;

	/**
	 * Current level JSON as last stored by the LOAD_NEXT_SECTION_DATA_OK branch; the result and
	 * detail popups read its chengyuList, and showDesc writes collected flags back into it.
	 */
	JSONObject sectionData;
	CommonPopupWindow passSuccess;
	CommonPopupWindow chengyuDescPopup;
	CommonPopupWindow withdrawalPopup;
	CommonPopupWindow withdrawalRecordPopup;
	CommonPopupWindow withdrawalDescPopup;
	ChengYuRequireWordsGridView chengYuRequireWordsGridView;

	/**
	 * Coin count from the last account reply, shown on the main screen and copied into the
	 * withdrawal popup when that popup is built; it stays 0 until account data arrives.
	 */
	int coinBalance = 0;

	/**
	 * Elapsed ticks for the current level: reset to 0 when a level loads and when the timer
	 * starts, raised by one per tick, and frozen by stopTimer so onFinish can report it.
	 */
	private int time = 0;
	/**
	 * Moves made in the current level, raised once per onAnswer call and reset to 0 when a new
	 * level loads.
	 */
	private int exCount = 0;
	/**
	 * Guards the timer: startTimer does nothing while it is true, and the Runnable stops reposting
	 * itself once stopTimer clears it.
	 */
	boolean isTimeRun = false;

	/**
	 * Copy of the list from the last withdrawal-record reply; the record popup's adapter reads
	 * rows from it by position.
	 */
	JSONArray withdrawalRecordData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the view is returned and the framework attaches
		// it.
		mainView = inflater.inflate(R.layout.main_fragment_game, container, false);

		checkLimit();
		chengYuGridView = mainView.findViewById(R.id.chengyu_layout);
		chengYuRequireWordsGridView = mainView.findViewById(R.id.require_words_layout);

		// The icon follows the stored switch; any value other than "off", including none saved
		// yet, shows the sound as on.
		if ("off".equals(MyUtils.getLocalParam("voice_switch"))) {
			((ImageView) mainView.findViewById(R.id.voice)).setImageResource(R.drawable.main_icon_voice_off);
		} else {
			((ImageView) mainView.findViewById(R.id.voice)).setImageResource(R.drawable.main_icon_voice_on);
		}

		mainView.findViewById(R.id.voice).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the stored switch and the music together: off becomes on and starts
				// playback, anything else becomes off and pauses it.
				if ("off".equals(MyUtils.getLocalParam("voice_switch"))) {
					MyUtils.setLocalParam("voice_switch", "on");
					((ImageView) v).setImageResource(R.drawable.main_icon_voice_on);
					mediaPlayer.start();
				} else {
					MyUtils.setLocalParam("voice_switch", "off");
					((ImageView) v).setImageResource(R.drawable.main_icon_voice_off);
					mediaPlayer.pause();
				}
			}

		});

		// 加载动画
		Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ani_rotate);
		// A linear interpolator keeps the rotation speed constant instead of easing in and out.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		mainView.findViewById(R.id.redpack_light).startAnimation(operatingAnim);

		// The balance button only opens the withdrawal popup; amounts and the request are handled
		// inside it.
		mainView.findViewById(R.id.balance_withdrawal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showWithdrawal();
			}

		});

		// Replays by fetching the next section; the timer is stopped first so no ticks run while
		// the new level loads, and the handler then resets time and moves to 0.
		mainView.findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopTimer();
				loadNextSectionData();
			}

		});

		try {
			// MediaPlayer.create returns an already prepared player, so start can be called
			// directly; the try catches the exception raised when creation fails and the player is
			// null.
			mediaPlayer = MediaPlayer.create(getActivity(), R.raw.bg);
			// Restarting on completion makes the track loop.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mediaPlayer.start();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fires the level and account requests; the view is returned right away and filled in as
		// their messages arrive.
		loadData();

		return mainView;
	}

	@Override
	public void loadData() {
		super.loadData();

		// The two requests are independent and each reply updates its own views and fields, so the
		// order in which they are handled does not matter.
		loadNextSectionData();
		loadAccountData();
	}

	/**
	 * Fetches the next level in a loading task; a null result sends no message, so the old level
	 * and counters stay on screen.
	 */
	public void loadNextSectionData() {
		TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

			@Override
			public void processTask() {

				// This local shadows the sectionData field; the field is set only when the handler
				// receives the message.
				JSONObject sectionData = new DataLoaderGame().getNextSection((BaseActivity) getActivity());
				if (sectionData != null) {
					Message msg = msgHandler.obtainMessage();
					msg.what = LOAD_NEXT_SECTION_DATA_OK;
					msg.obj = sectionData;
					msgHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Same pattern for the balance: only a non-null reply reaches the LOAD_ACCOUNT_DATA branch.
	 */
	public void loadAccountData() {
		TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

			@Override
			public void processTask() {

				JSONObject accountData = new DataLoaderAccount().getAccountInfo((BaseActivity) getActivity());
				if (accountData != null) {
					Message msg = msgHandler.obtainMessage();
					msg.what = LOAD_ACCOUNT_DATA;
					msg.obj = accountData;
					msgHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Marquee fetch; its handler branch only checks that a list is present, otherwise it shows the
	 * server message or a parse-error toast.
	 */
	public void loadMarqueeData() {
		TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

			@Override
			public void processTask() {

				JSONObject ret = new DataLoaderUser().getMarqueeList((BaseActivity) getActivity());
				if (ret != null) {
					Message msg = msgHandler.obtainMessage();
					msg.what = LOAD_MARQUEE_DATA;
					msg.obj = ret;
					msgHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Requests records with the arguments "0" and "100"; the handler opens the record popup when
	 * the reply holds a list.
	 */
	public void loadWithdrawalRecordData() {
		TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

			@Override
			public void processTask() {

				JSONObject ret = new DataLoaderAccount().getWithdrawalRecord((BaseActivity) getActivity(), "0", "100");
				if (ret != null) {
					Message msg = msgHandler.obtainMessage();
					msg.what = LOAD_WITHDRAWAL_RECORD_DATA;
					msg.obj = ret;
					msgHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Bind status is fetched when the withdrawal-description popup opens and from its refresh
	 * button; the handler writes the result only while that popup is showing.
	 */
	public void loadBindWxPubStatusData() {
		TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

			@Override
			public void processTask() {

				JSONObject ret = new DataLoaderAccount().getWxPubBindStatus((BaseActivity) getActivity());
				if (ret != null) {
					Message msg = msgHandler.obtainMessage();
					msg.what = LOAD_BIND_WX_PUB_STATUS_DATA;
					msg.obj = ret;
					msgHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * The id is captured by the task; the collected icon and flag are flipped by the caller in
	 * showDesc, not from this reply.
	 */
	public void loadCollectChengyuData(String chengyuID) {
		TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

			@Override
			public void processTask() {

				JSONObject ret = new DataLoaderGame().collectChengyu((BaseActivity) getActivity(), chengyuID);
				if (ret != null) {
					Message msg = msgHandler.obtainMessage();
					msg.what = LOAD_COLLECT_CHENGYU_DATA;
					msg.obj = ret;
					msgHandler.sendMessage(msg);
				}
			}
		});
	}

	private void checkLimit() {
		"1".equals(MyUtils.getLocalParam("limit"));
	}

	/**
	 * Builds a full-screen result popup that outside touches cannot close; it is opened through
	 * SHOW_PASS_SUCCESS from the grid's onSuccess.
	 */
	private void showPassSuccess() {
		passSuccess = null;
		passSuccess = new CommonPopupWindow.Builder(getActivity()).setView(R.layout.game_popup_get_pass_section_award)
				.setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).setAnimationStyle(R.style.popup_window_anim)
				.setViewOnclickListener(new CommonPopupWindow.ViewInterface() {

					@Override
					public void getChildView(View view, int layoutResId) {

						view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								passSuccess.dismiss();
								passSuccess = null;
							}

						});

						// Both next buttons reload the next level and the balance before
						// dismissing, and null the field so the popup is rebuilt on the next pass.
						view.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadData();
								passSuccess.dismiss();
								passSuccess = null;
							}

						});

						view.findViewById(R.id.next2).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								loadData();
								passSuccess.dismiss();
								passSuccess = null;
							}

						});

						// Claims the award for the level the grid holds, sending its section id as
						// a string and toasting the awarded amount.
						view.findViewById(R.id.get_award).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

									@Override
									public void processTask() {
										JSONObject ret = new DataLoaderGame().getPassSectionAward((BaseActivity) getActivity(), chengYuGridView.getSectionID() + "");
										// A failed request returns null, and no award is shown.
										if (ret == null) {
											return;
										}
										try {
											makeToast("领取到奖励金币：" + ret.getInt("awardQuantity"));
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							}

						});

						try {
							// Fills one text view per idiom in the level; a JSONException ends the
							// loop, so later idioms are not shown.
							JSONArray chengyuList = sectionData.getJSONArray("chengyuList");
							for (int i = 0; i < chengyuList.length(); i++) {
								JSONObject chengyu = chengyuList.getJSONObject(i).getJSONObject("chengyuData");

								// Views are found by name: index i maps to id tv_chengyu_(i+1), so
								// the third idiom (i = 2) goes to tv_chengyu_3, and the layout
								// needs such an id for every position.
								TextView textView = view.findViewById(getResources().getIdentifier("tv_chengyu_" + (i + 1), "id", getContext().getPackageName()));
								textView.setText(chengyu.getString("word"));
								// The tag keeps the list index so the click opens showDesc for the
								// matching entry.
								textView.setTag(i);
								textView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										showDesc((Integer) v.getTag(), v);
									}

								});
								textView.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						((TextView) view.findViewById(R.id.user_cost_time)).setText("用时：" + DateUtil.millToTime(time));
						((TextView) view.findViewById(R.id.user_ex_count)).setText("步数：" + exCount);

					}
				}).setOutsideTouchable(false).create();

		passSuccess.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Shows a small popup under the tapped word with the idiom's word, pinyin, explanation and
	 * derivation from sectionData, plus an icon that toggles its collected state; outside touches
	 * close it.
	 */
	private void showDesc(int index, View clickItem) {
		chengyuDescPopup = null;
		chengyuDescPopup = new CommonPopupWindow.Builder(getActivity()).setView(R.layout.game_popup_jieda).setWidthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				.setAnimationStyle(R.style.popup_window_anim).setViewOnclickListener(new CommonPopupWindow.ViewInterface() {

					@Override
					public void getChildView(View view, int layoutResId) {

						try {
							JSONObject chengyu = sectionData.getJSONArray("chengyuList").getJSONObject(index).getJSONObject("chengyuData");
							((TextView) view.findViewById(R.id.chengyu)).setText("成语：" + chengyu.getString("word") + "(" + chengyu.getString("pinyin") + ")");
							((TextView) view.findViewById(R.id.desc)).setText("释义：" + chengyu.getString("explanation"));
							((TextView) view.findViewById(R.id.derivation)).setText("出处：" + chengyu.getString("derivation"));

							// A missing collected key counts as not collected.
							if (sectionData.getJSONArray("chengyuList").getJSONObject(index).has("collected")
									&& sectionData.getJSONArray("chengyuList").getJSONObject(index).getInt("collected") == 1) {
								((ImageView) view.findViewById(R.id.collect)).setImageResource(R.drawable.main_icon_collected);
							} else {
								((ImageView) view.findViewById(R.id.collect)).setImageResource(R.drawable.main_icon_uncollected);
							}

							// optInt gives 0 when the key is missing, so the tag holds 0 or the
							// integer the server sent.
							view.findViewById(R.id.collect).setTag(sectionData.getJSONArray("chengyuList").getJSONObject(index).optInt("collected"));
							view.findViewById(R.id.collect).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										// The request goes out first, then the icon, tag and
										// sectionData entry flip without waiting for the reply: a
										// tag of 1 becomes 0, any other value becomes 1.
										loadCollectChengyuData(sectionData.getJSONArray("chengyuList").getJSONObject(index).getJSONObject("chengyuData").getString("id"));
										if ((Integer) v.getTag() == 1) {
											((ImageView) v).setImageResource(R.drawable.main_icon_uncollected);
											// Writing back into sectionData keeps the icon right
											// when the popup is opened again for the same idiom.
											sectionData.getJSONArray("chengyuList").getJSONObject(index).put("collected", 0);
											v.setTag(0);
										} else {
											((ImageView) v).setImageResource(R.drawable.main_icon_collected);
											sectionData.getJSONArray("chengyuList").getJSONObject(index).put("collected", 1);
											v.setTag(1);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}).setOutsideTouchable(true).create();

		chengyuDescPopup.showAsDropDown(clickItem);
	}

	/**
	 * Full-screen withdrawal popup; the chosen amount rides as the tag on the withdraw button,
	 * starting at 3000 with that option highlighted.
	 */
	private void showWithdrawal() {
		withdrawalPopup = null;
		withdrawalPopup = new CommonPopupWindow.Builder(getActivity()).setView(R.layout.main_popup_withdrawal).setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				.setAnimationStyle(R.style.popup_window_anim).setViewOnclickListener(new CommonPopupWindow.ViewInterface() {

					@Override
					public void getChildView(View view, int layoutResId) {

						view.findViewById(R.id.withdrawal_to_wx).setTag(3000);
						view.findViewById(R.id.withdrawal_3000).setBackgroundResource(R.drawable.main_bg_withdrawal_quantity_selected);

						view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								withdrawalPopup.dismiss();
								withdrawalPopup = null;
							}

						});

						((TextView) view.findViewById(R.id.balance)).setText("金币余额：" + coinBalance);

						view.findViewById(R.id.withdrawal_to_wx).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								withdrawalPopup.dismiss();
								withdrawalPopup = null;
							}

						});

						view.findViewById(R.id.withdrawal_record).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadWithdrawalRecordData();
							}

						});

						// Shared by the three amount buttons: highlights the tapped one through
						// showPrice and copies its amount to the withdraw button's tag. The amount
						// is parsed from the tapped button's own tag as a String, so each button
						// needs a numeric String tag.
						View.OnClickListener listener = new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showPrice(v.getId());

								int quantity = Integer.parseInt((String) v.getTag());
								view.findViewById(R.id.withdrawal_to_wx).setTag(quantity);

								Log.i("moneyshake", quantity + "");
							}
						};

						view.findViewById(R.id.withdrawal_3000).setOnClickListener(listener);
						view.findViewById(R.id.withdrawal_10000).setOnClickListener(listener);
						view.findViewById(R.id.withdrawal_50000).setOnClickListener(listener);

						// Sends the amount held in the tag as a string, and the reply goes to
						// LOAD_WITHDRAWAL_TO_WX_DATA; a null tag shows a prompt instead of
						// sending.
						view.findViewById(R.id.withdrawal_to_wx).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (v.getTag() != null) {
									final Integer quantity = (Integer) v.getTag();

									TaskUtil.loadingTask(getActivity(), new TaskDelegator() {

										@Override
										public void processTask() {
											JSONObject ret = new DataLoaderAccount().withdrawalToWX((BaseActivity) getActivity(), quantity + "");
											if (ret != null) {
												Message msg = msgHandler.obtainMessage();
												msg.what = LOAD_WITHDRAWAL_TO_WX_DATA;
												msg.obj = ret;
												msgHandler.sendMessage(msg);
											}
										}
									});
								} else {
									ToastUtil.show("请选择提现金额");
								}
							}
						});
					}

				}).setOutsideTouchable(false).create();

		// Anchored to the activity's decor view so the popup centres on the whole window.
		withdrawalPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Opened by the handler only after the record reply has been copied into withdrawalRecordData.
	 */
	private void showWithdrawalRecord() {
		withdrawalRecordPopup = null;
		withdrawalRecordPopup = new CommonPopupWindow.Builder(getActivity()).setView(R.layout.main_popup_withdrawal_record)
				.setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).setAnimationStyle(R.style.popup_window_anim).setViewOnclickListener(new CommonPopupWindow.ViewInterface() {

					@Override
					public void getChildView(View view, int layoutResId) {

						view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								withdrawalRecordPopup.dismiss();
								withdrawalRecordPopup = null;
							}

						});

						((ListView) view.findViewById(R.id.list)).setAdapter(new MyAdapter(getActivity()));
					}

					// Adapter over withdrawalRecordData; it reads the array directly by position
					// and does not expose items or ids.
					class MyAdapter extends BaseAdapter {
						private LayoutInflater mInflater;

						public MyAdapter(Context context) {
							mInflater = LayoutInflater.from(context);
						}

						@Override
						public int getCount() {
							return withdrawalRecordData.length();
						}

						@Override
						public Object getItem(int position) {
							return null;
						}

						@Override
						public long getItemId(int position) {
							return 0;
						}

						/**
						 * Recycles rows: a new row is inflated and its text views cached in a
						 * ViewHolder set as its tag, and a recycled row takes that holder back.
						 * Each row shows the status, message and time strings of the record at its
						 * position.
						 */
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							ViewHolder holder = null;
							if (convertView == null) {
								holder = new ViewHolder();
								convertView = mInflater.inflate(R.layout.main_cell_withdrawal_record, null);
								holder.status = convertView.findViewById(R.id.status);
								holder.message = convertView.findViewById(R.id.message);
								holder.time = convertView.findViewById(R.id.time);
								convertView.setTag(holder);
							} else {
								holder = (ViewHolder) convertView.getTag();
							}

							try {
								holder.status.setText(withdrawalRecordData.getJSONObject(position).getString("status"));
								holder.message.setText(withdrawalRecordData.getJSONObject(position).getString("message"));
								holder.time.setText(withdrawalRecordData.getJSONObject(position).getString("time"));
							} catch (JSONException e) {
								e.printStackTrace();
							}

							return convertView;
						}

					}

					class ViewHolder {
						public TextView status;
						public TextView message;
						public TextView time;
					}

				}).setOutsideTouchable(false).create();

		withdrawalRecordPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Shown when a withdrawal reply has status -1; it offers saving a QR image, opening the WeChat
	 * scanner and refreshing the bind status, and requests that status once right after opening.
	 */
	private void showWithdrawalDesc() {
		withdrawalDescPopup = null;
		withdrawalDescPopup = new CommonPopupWindow.Builder(getActivity()).setView(R.layout.main_popup_withdrawal_desc)
				.setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).setAnimationStyle(R.style.popup_window_anim).setViewOnclickListener(new CommonPopupWindow.ViewInterface() {

					@Override
					public void getChildView(View view, int layoutResId) {

						view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								withdrawalDescPopup.dismiss();
								withdrawalDescPopup = null;
							}

						});

						view.findViewById(R.id.save_qr).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Saves the bitmap of the bundled QR drawable under the file name
								// wx_pub_qr.jpg through FileUtil.
								FileUtil.savePic(((BitmapDrawable) getResources().getDrawable(R.drawable.wx_pub_qrcode)).getBitmap(), "wx_pub_qr.jpg");
								makeToast("二维码已保存，请去微信扫码关注");
							}

						});

						view.findViewById(R.id.go_to_wx).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								WXTool.goToWxScan(getActivity());
							}

						});

						view.findViewById(R.id.refresh_status).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								loadBindWxPubStatusData();
							}

						});

						view.findViewById(R.id.withdrawal).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								withdrawalDescPopup.dismiss();
								withdrawalDescPopup = null;
							}

						});
					}

				}).setOutsideTouchable(false).create();

		withdrawalDescPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		// Called after showAtLocation so the popup is already showing when the status reply
		// arrives and the handler can write it in.
		loadBindWxPubStatusData();
	}

	/**
	 * Resets all three amount buttons and then highlights the one with the given id; does nothing
	 * when the withdrawal popup is not open.
	 */
	public void showPrice(int id) {
		if (withdrawalPopup == null) {
			return;
		}

		withdrawalPopup.getContentView().findViewById(R.id.withdrawal_3000).setBackgroundResource(R.drawable.main_bg_withdrawal_quantity_unselected);
		withdrawalPopup.getContentView().findViewById(R.id.withdrawal_10000).setBackgroundResource(R.drawable.main_bg_withdrawal_quantity_unselected);
		withdrawalPopup.getContentView().findViewById(R.id.withdrawal_50000).setBackgroundResource(R.drawable.main_bg_withdrawal_quantity_unselected);

		withdrawalPopup.getContentView().findViewById(id).setBackgroundResource(R.drawable.main_bg_withdrawal_quantity_selected);
	}

	/**
	 * Built with the no-argument constructor, the handler uses the looper of the thread that
	 * creates the fragment, so every view update in handleMessage runs there. An exception in any
	 * branch is printed and that message is dropped.
	 */
	private final Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Loader messages carry a JSONObject; SHOW_PASS_SUCCESS and TIMER_RUN carry none, so
			// ret is null in those branches.
			JSONObject ret = (JSONObject) msg.obj;

			try {
				switch (msg.what) {
					case LOAD_NEXT_SECTION_DATA_OK:
						// A new level resets the move and time counters and rebinds the grid with
						// fresh callbacks.
						sectionData = ret;
						if (sectionData != null) {
							// Each leaderboard field updates its view only when present, so
							// missing fields leave the previous values on screen.
							if (sectionData.has("totalPassSectionCount")) {
								((TextView) mainView.findViewById(R.id.tv_pass_count)).setText("累计通关：" + sectionData.getInt("totalPassSectionCount") + "关");
							} else {
								((TextView) mainView.findViewById(R.id.tv_pass_count)).setText("无通关数据");
							}

							if (sectionData.has("topUserNickname")) {
								((TextView) mainView.findViewById(R.id.top_user_title)).setText(sectionData.getString("topUserNickname"));
							}

							if (sectionData.has("topUserHeadimg")) {
								DisplayTool.loadRoundImage(getActivity(), sectionData.getString("topUserHeadimg"), mainView.findViewById(R.id.top_user_icon));
							}

							if (sectionData.has("topUserExCount")) {
								((TextView) mainView.findViewById(R.id.top_ex_count)).setText("步数：" + sectionData.getString("topUserExCount"));
							}

							if (sectionData.has("topUserCostTime")) {
								((TextView) mainView.findViewById(R.id.top_cost_time)).setText("用时：" + DateUtil.millToTime(sectionData.getInt("topUserCostTime")));
							}

							exCount = 0;
							time = 0;
							((TextView) mainView.findViewById(R.id.user_ex_count)).setText("步数：" + exCount);
							((TextView) mainView.findViewById(R.id.user_cost_time)).setText("用时：" + DateUtil.millToTime(time));

							// The callbacks tie the grid to this fragment: onAnswer counts moves,
							// onFinish stops the clock and returns the score, onSuccess opens the
							// result popup and onFail shows an alert.
							chengYuGridView.init(sectionData, (BaseActivity) getActivity(), chengYuRequireWordsGridView, new ChengYuGridView.ResultListener() {

								@Override
								public void onAnswer() {
									// The clock starts on the first answer, not when the level
									// loads, so time before the first move is not counted.
									if (!isTimeRun) {
										startTimer();
									}
									exCount++;
									((TextView) mainView.findViewById(R.id.user_ex_count)).setText("步数：" + exCount);
								}

								@Override
								public HashMap<String, Integer> onFinish() {
									// Stopping first freezes time, so the returned costTime
									// matches what the result popup later shows.
									stopTimer();
									HashMap<String, Integer> result = new HashMap<String, Integer>();
									result.put("exCount", exCount);
									result.put("costTime", time);
									return result;
								}

								@Override
								public void onSuccess() {
									// Posted as a message instead of calling showPassSuccess
									// directly, so the popup is built in its own handler turn.
									msgHandler.sendEmptyMessage(SHOW_PASS_SUCCESS);
								}

								// Shows the text from the grid in an alert whose two button
								// listeners are empty.
								@Override
								public void onFail(String endtime) {
									((BaseActivity) getActivity()).makeAlert("提示", endtime, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}

									}, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}

									});
								}
							});
						} else {
							makeToast("获取关卡数据异常");
						}
						break;

					case SHOW_PASS_SUCCESS:
						showPassSuccess();
						break;
					// Status 1 is success, -1 opens the withdrawal-description popup, and any
					// other value shows the server message or a generic failure; a reply without
					// status does nothing.
					case LOAD_WITHDRAWAL_TO_WX_DATA:
						try {
							if (ret != null && ret.has("status")) {
								int status = ret.getInt("status");
								if (status == 1) {
									makeToast("提现成功");
								} else if (status == -1) {
									showWithdrawalDesc();
								} else {
									if (ret.has("message")) {
										makeToast(ret.getString("message"));
									} else {
										makeToast("提现失败");
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case LOAD_WITHDRAWAL_RECORD_DATA:
						if (ret != null) {
							try {
								// The list is copied element by element into a new array, so an
								// empty list still opens the popup, with no rows.
								if (ret.has("list")) {
									JSONArray data = ret.getJSONArray("list");
									withdrawalRecordData = new JSONArray();
									if (data.length() > 0) {
										for (int i = 0; i < data.length(); i++) {
											withdrawalRecordData.put(data.get(i));
										}
									}
									showWithdrawalRecord();
								} else {
									if (ret.has("message")) {
										makeToast(ret.getString("message"));
									} else {
										makeToast("解析异常");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					case LOAD_BIND_WX_PUB_STATUS_DATA:
						if (ret != null) {
							try {
								if (ret.has("status")) {
									int status = ret.getInt("status");

									// The status text is written only while the description popup
									// is open; a reply arriving after it closes is dropped.
									if (withdrawalDescPopup != null && withdrawalDescPopup.isShowing()) {
										if (status == 1) {
											((TextView) withdrawalDescPopup.getContentView().findViewById(R.id.status)).setText("绑定状态：已绑定");
										} else {
											((TextView) withdrawalDescPopup.getContentView().findViewById(R.id.status)).setText("绑定状态：未绑定");
										}
									}

								} else {
									if (ret.has("message")) {
										makeToast(ret.getString("message"));
									} else {
										makeToast("解析异常");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					case LOAD_ACCOUNT_DATA:
						if (ret != null) {
							try {
								// Without a coin key, coinBalance stays unchanged and the server
								// message or a parse-error toast is shown.
								if (ret.has("coin")) {
									coinBalance = ret.getInt("coin");
									((TextView) mainView.findViewById(R.id.balance)).setText(coinBalance + "");
								} else {
									if (ret.has("message")) {
										makeToast(ret.getString("message"));
									} else {
										makeToast("解析异常");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					case LOAD_MARQUEE_DATA:
						if (ret != null) {
							try {
								if (ret.has("list")) {
									ret.getJSONArray("list");
								} else {
									if (ret.has("message")) {
										makeToast(ret.getString("message"));
									} else {
										makeToast("解析异常");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					// Only redraws; the count itself is raised in timeControl.
					case TIMER_RUN:
						((TextView) mainView.findViewById(R.id.user_cost_time)).setText("用时：" + DateUtil.millToTime(time));
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Recreates the player if onDestroy released it and restarts music when the stored switch is
	 * "on"; any other value, including none saved, shows the off icon.
	 */
	@Override
	public void onResume() {
		super.onResume();

		String voiceSwitch = MyUtils.getLocalParam("voice_switch");

		if ("on".equals(voiceSwitch)) {
			if (mediaPlayer == null) {
				try {
					mediaPlayer = MediaPlayer.create(getActivity(), R.raw.bg);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mediaPlayer.start();
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			((ImageView) mainView.findViewById(R.id.voice)).setImageResource(R.drawable.main_icon_voice_on);
			mediaPlayer.start();
		} else {
			((ImageView) mainView.findViewById(R.id.voice)).setImageResource(R.drawable.main_icon_voice_off);
		}

	}

	/**
	 * Pausing keeps the playback position, so the start in onResume continues from there.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The level clock stops with the screen, so no tick outlives its views.
		stopTimer();

		// Releasing frees the player; nulling it lets onResume build a new one.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/** 开启定时器 */
	public void startTimer() {
		// Resets the count only on a fresh start; a call while running is ignored and time keeps
		// counting. The first tick comes 10 ms later (1000 / 100).
		if (!isTimeRun) {
			time = 0;
			isTimeRun = true;
			msgHandler.postDelayed(timeControl, 1000 / 100);
		}
	}

	/** 停止定时器 */
	public void stopTimer() {
		// removeCallbacks drops any pending tick, and time is left as is so onFinish and the
		// result popup can read it.
		isTimeRun = false;
		msgHandler.removeCallbacks(timeControl);
	}

	/**
	 * Each run adds 1 to time, sends TIMER_RUN to redraw, and reposts itself 10 ms later, so after
	 * 100 runs time is 100. Checking isTimeRun first ends the chain if a tick runs after
	 * stopTimer.
	 */
	Runnable timeControl = new Runnable() {

		@Override
		public void run() {
			if (isTimeRun) {
				time = time + 1;
				Message msg = msgHandler.obtainMessage();
				msg.what = TIMER_RUN;
				msgHandler.sendMessage(msg);

				msgHandler.postDelayed(timeControl, 1000 / 100);
			}
		}

	};

}
