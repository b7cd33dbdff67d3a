/*
 * Lists push messages stored in PushMessageCache and opens the action a message carries when it is
 * tapped. onCreate sets the title, then initViews finds the list and creates the adapter, then
 * initList reads the cache and picks either that adapter or an empty-state one. The adapter reads
 * the shared cacheList field, which is filled only in onCreate, so the list is not reread while
 * the page stays open. onResume and onPause report page start and end to Umeng analytics.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.adapter.EmptyDataAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.PushMessageCache;
import com.zalsaro.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushListActivity extends CommonActivity {

	private ListView listView;

    private MyAdapter adapter;

    private List<PushMessageCache.CacheData> cacheList;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_push_list;
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setTitle(R.string.setting_item_push_message);
		initViews();
		initList();
	}
    
    /**
     * A null or empty cache gets the "no push records yet" placeholder adapter instead of
     * MyAdapter. This relies on initViews having already created adapter.
     */
    private void initList()
	{
		cacheList = PushMessageCache.getAll();
		if (cacheList != null && cacheList.size() > 0)
		{
			listView.setAdapter(adapter);
		} else
		{
			listView.setAdapter(new EmptyDataAdapter(this, "暂时没有推送记录！"));
		}
	}

    private void initViews()
	{
		listView = (ListView) findViewById(R.id.lv_pushList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The item is the message's stored data string, which must be a JSON object with
				// non-null "action" and "action_url". Otherwise the tap does nothing, and
				// malformed JSON is only printed.
				String data = parent.getAdapter().getItem(position).toString();
				if (data == null || data.length() == 0) return;
				try
				{
					JSONObject jsonObject = new JSONObject(data);
					if (jsonObject.isNull("action") || jsonObject.isNull("action_url")) return;
					Utils.startAction(PushListActivity.this, jsonObject.getString("action"), jsonObject.getString("action_url"));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
		adapter = new MyAdapter();
    }
    
    public class MyAdapter extends BaseAdapter{
		@Override
		public int getCount()
		{
			// The count is null-safe, but getItem and getView index cacheList directly; they rely
			// on the list being set, which holds whenever this adapter is attached.
			return (cacheList == null) ? 0 : cacheList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return cacheList.get(position).getData();
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A row view is inflated only when none is recycled; a recycled row already carries
			// its ViewHolder in its tag, so the findViewById lookups run once per row view.
			if(convertView == null){
				convertView = LayoutInflater.from(PushListActivity.this).inflate(
                        R.layout.list_line_message,null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.editTime = (TextView)convertView.findViewById(R.id.edit_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
            PushMessageCache.CacheData cacheData = cacheList.get(position);
			// The image is hidden on every bind, so recycled rows never show an icon.
			holder.image.setVisibility(View.GONE);
			holder.title.setText(cacheData.getTitle());
			holder.name.setText(cacheData.getName());
			holder.editTime.setText(Utils.formatTime(cacheData.getTime()));
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView image;
			TextView title,name,editTime;
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Uses the same page name as onPageStart in onResume, so the two calls pair up.
		MobclickAgent.onPageEnd("PushListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PushListActivity");
		MobclickAgent.onResume(this);
	}

}
