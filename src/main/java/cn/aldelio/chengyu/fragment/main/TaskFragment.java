/*
 * Shows the player's task list, with a claim button on each row. loadData runs a TaskUtil task
 * that fetches the list through DataLoaderGame, then hands the new rows and the shared
 * totalGetAwardCount to msgHandler, which refreshes MyAdapter and the total label. Each row draws
 * its own progress, and the button of a ready task claims the award by taskID and then sends
 * LOAD_DATA so the list reloads. Server messages reach the user through makeToast, while adapter
 * and view changes go only through msgHandler.
 */
package cn.aldelio.chengyu.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.aldelio.chengyu.R;
import cn.aldelio.chengyu.activity.BaseActivity;
import cn.aldelio.chengyu.fragment.BaseFragment;

import com.torderia.common.utils.dataloader.DataLoaderGame;
import com.torderia.common.utils.task.TaskDelegator;
import com.torderia.common.utils.task.TaskUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment extends BaseFragment {
	/**
	 * Message codes for msgHandler: DATA_CHANGE refreshes the list, LOAD_TASK_DATA_OK updates the
	 * total label, and LOAD_DATA fetches the list again from the server.
	 */
	protected static final int DATA_CHANGE = 0;
	protected static final int LOAD_TASK_DATA_OK = 1;
	protected static final int LOAD_DATA = 2;
	
	
	View mainView = null;
	JSONArray data = new JSONArray();
	MyAdapter adapter;
	int totalGetAwardCount = 0;  //总计领取通关奖励次数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.main_fragment_award, container, false);
				
		((ListView)mainView.findViewById(R.id.list)).setAdapter(adapter = new MyAdapter(getActivity()));
		
		// Runs on every onCreateView, so the list is fetched again each time the view is rebuilt.
		loadData();
		
		return mainView;
	}
	
	@Override
	public void loadData() {
    	//获取任务信息。
		TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
			@Override
			public void processTask() {
				try {
					// Casts the host to BaseActivity, so the fragment must be attached to one.
					JSONObject ret = new DataLoaderGame().getTaskList(((BaseActivity)getActivity()));
					// A failed request returns null and leaves the list as it is.
					if(ret == null) {
						return;
					}
					if(ret.has("list")) {
						// A reply that has a list but no totalGetAwardCount throws here. The
						// exception is only logged, and both the list and the label stay
						// unchanged.
						totalGetAwardCount = ret.getInt("totalGetAwardCount");
						JSONArray list = ret.getJSONArray("list");
						// Replaced, not appended, so the adapter sees only the latest list. The
						// new array is filled here and swapped in on the UI thread, where the list
						// reads it, and DATA_CHANGE follows even for an empty list.
						final JSONArray rows = new JSONArray();
						if(list.length() > 0) {
							for (int i = 0; i < list.length(); i++) {
								rows.put(list.get(i));
							}
						}
						msgHandler.post(new Runnable() {
							@Override
							public void run() {
								data = rows;
							}
						});
						msgHandler.sendEmptyMessage(DATA_CHANGE);
						
						Message msg = msgHandler.obtainMessage();
						msg.obj = ret;
						msg.what = LOAD_TASK_DATA_OK;
						msgHandler.sendMessage(msg);
					} else {
						// Without a list, the server's message is shown as a toast, or a fixed
						// parse-error text if there is none. The list on screen stays as it was.
						if(ret.has("message")) {
							makeToast(ret.getString("message"));
						} else {
							makeToast("解析异常");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public final class ViewHolder {  
        public TextView title;  
        public ImageView icon;  
        public TextView awardQuantity;  
        public Button getAward;  
        public TextView progress;  
        public ProgressBar progressBar;
        
    }  
	
	public class MyAdapter extends BaseAdapter{  
        private LayoutInflater mInflater;  
          
        public MyAdapter(Context context){  
            this.mInflater = LayoutInflater.from(context);  
        }  
          
        @Override  
        public int getCount() {  
            // Counts the current data array. Because data is replaced on msgHandler's thread just
            // before DATA_CHANGE is handled, this count matches what getView reads.
            return data.length();
        }  
  
        @Override  
        public Object getItem(int arg0) {  
            return null;  
        }  
  
        @Override  
        public long getItemId(int arg0) {  
            return 0;  
        }  

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;  
		    // 显示的每个项的显示布局  
		    if (convertView == null) {  
		        // A new row inflates the layout and caches its views in a ViewHolder kept as the
		        // tag. Recycled rows reuse that tag and skip the findViewById lookups.
		        holder = new ViewHolder();    
		        convertView = mInflater.inflate(R.layout.game_cell_task, null);
		          
		        holder.title = convertView.findViewById(R.id.title);
		        holder.icon = convertView.findViewById(R.id.icon);
		        holder.awardQuantity = convertView.findViewById(R.id.award);
		        holder.getAward = convertView.findViewById(R.id.get_award);  
		        holder.progress = convertView.findViewById(R.id.progress);  
		        holder.progressBar = convertView.findViewById(R.id.progress_bar);  
		        
		        convertView.setTag(holder);  
		    } else {  
		        holder = (ViewHolder)convertView.getTag();  
		    }  
		    
			try {
				// Any missing key throws a JSONException, which is logged. The remaining views of
				// a recycled row then keep the previous task's values.
				holder.title.setText(data.getJSONObject(position).getString("title"));
				holder.awardQuantity.setText("x "+data.getJSONObject(position).getString("awardQuantity"));
				
				int status = data.getJSONObject(position).getInt("status");
				boolean isReady = data.getJSONObject(position).getBoolean("isReady");
				int requireQuantity = data.getJSONObject(position).getInt("requireQuantity");
				
				// Zero means the task has no count target; hiding the bar also keeps the division
				// below from dividing by zero.
				if(requireQuantity == 0) {
					holder.progress.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.GONE);
				} else {
					// 复用的行可能之前被隐藏
					holder.progress.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					// Every row measures the one shared totalGetAwardCount against its own
					// requireQuantity. For example, 3 against 10 shows 3/10 and 30 percent, and 12
					// against 10 is capped at 100. Integer division truncates, so 2 against 3
					// gives 66.
					holder.progress.setText(totalGetAwardCount+"/"+requireQuantity);
					if(totalGetAwardCount >= requireQuantity) {
						holder.progressBar.setProgress(100);
					} else {
						holder.progressBar.setProgress(totalGetAwardCount*100/requireQuantity);
					}
				}
				
				if(isReady) {
					// Background, text and listener are all reset on every bind, because a
					// recycled button still carries the listener of the task it showed before.
					holder.getAward.setBackgroundResource(R.drawable.task_btn_bg_orange);
					holder.getAward.setText("领取");
					
					//领取奖励按钮事件
					holder.getAward.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TaskUtil.loadingTask(getActivity(), new TaskDelegator() {
								@Override
								public void processTask() {
									try {
										// taskID is read from data by position when the button is
										// pressed, not when the row was drawn.
										JSONObject ret = new DataLoaderGame().getTaskAward(((BaseActivity)getActivity()), ""+data.getJSONObject(position).getInt("taskID"));
										if(ret != null) {
											if(ret.has("message")) {
												makeToast(ret.getString("message"));
											}
											// Reloads the list so the claimed task and the total
											// are refreshed. A null reply skips both the toast and
											// the reload.
											msgHandler.sendEmptyMessage(LOAD_DATA);
										} 
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					});
				} else {
					//未达成，只是提示
					holder.getAward.setBackgroundResource(R.drawable.task_btn_bg_gray);
					holder.getAward.setText("未达成");
					holder.getAward.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							makeToast("成就未达成，成就达成后可领取");
						}
					});
				}
				
				//如果已经领取。需要有个灰色的背景图片
				if(status == 1) {
					// This runs after the isReady branch, so status 1 overrides that branch with a
					// gray claimed label and a listener that does nothing.
					holder.getAward.setBackgroundResource(R.drawable.task_btn_bg_gray);
					holder.getAward.setText("奖励已领取");
					holder.getAward.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//不响应
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return convertView;
		}  
    } 
    
	/**
	 * Built with the no-argument Handler constructor, so it runs on the thread that constructs the
	 * fragment. The loading task reaches the adapter and views only through this handler.
	 */
	private final Handler msgHandler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject ret = (JSONObject)msg.obj;
			
			switch(msg.what) {
				case DATA_CHANGE:
					adapter.notifyDataSetChanged();
					break;
				// Shows the field set during loading; the reply in msg.obj is not read.
				case LOAD_TASK_DATA_OK:
					((TextView)mainView.findViewById(R.id.total_get_award_count)).setText("累计领取通关奖励："+totalGetAwardCount+"次");
				break;
					
				case LOAD_DATA:
					// Sent after a claim; the new fetch ends in DATA_CHANGE and LOAD_TASK_DATA_OK
					// again.
					loadData();
					break;
			}
		};
	};
}
