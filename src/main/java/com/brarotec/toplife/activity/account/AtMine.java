/*
 * Shows a pull-to-refresh, load-more list of mention entries for the current user, fetched from
 * the Circle/mentionList endpoint. The X2ListView's refresh and load-more callbacks both go
 * through getDetailData. It builds a JSON body with user_id, start and limit and passes it to
 * TopLifeManager.request along with the shared handler. The handler closes the manager's dialog,
 * then either hands the parsed AtModel rows to listView.updateData or stops the refresh. The lists
 * field is given to the list view as its data, and its size is the start offset for load-more.
 */
package com.brarotec.toplife.activity.account;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseViewFragment;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.AtModel;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.X2ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtMine extends BaseViewFragment implements X2ListView.IX2ListViewListener{
	X2ListView<AtModel> listView;
	TopLifeManager manager;
	List<AtModel> lists = new ArrayList<AtModel>();
	/**
	 * Page size, sent as limit on every request and also passed to updateData.
	 */
	final int LIMIT = 15;
	ImageFetcher fetcher;
     @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Set here so that manager exists before any request or handler callback reads it.
    	manager= TopLifeManager.getInstance();
    	
    }
     @Override
   	public View onCreateView(final LayoutInflater inflater,
   			ViewGroup container, Bundle savedInstanceState) {
   		View view = inflater.inflate(R.layout.at_mine, null);
   		listView = (X2ListView<AtModel>) view.findViewById(R.id.at_listview);
   		// Both pull gestures are enabled, and this fragment receives onRefresh and onLoadMore as
   		// the listener.
   		listView.setPullRefreshEnable(true);
   		listView.setPullLoadEnable(true);
   		listView.setXListViewListener(this);
   		// Rows are bound through this callback. A recycled convertView carries its ViewHolder in
   		// its tag, so findViewById runs only when a new row is inflated.
   		listView.setAdapter(lists, new X2ListView.GetViewInterface<AtModel>() {
   			@Override
   			public View getView(int position, View convertView, ViewGroup parent,
   					AtModel data) {
   				ViewHolder holder = null;
   				if(convertView == null)
   		    	{
   		    		holder = new ViewHolder();
   		    		convertView = inflater.inflate(R.layout.at_item, null);
   		        	holder.content=(TextView) convertView.findViewById(R.id.at_content);
   		    	}
   		    	else
   		    	{
   		    		holder = (ViewHolder) convertView.getTag();
   		    	}
                  // Each row joins nickname and content with a colon and a space, so nickname A
                  // and content hi show as "A: hi".
                  holder.content.setText(data.nickname+": "+data.content);
                  // Setting the tag on every bind is what lets the else branch above read it back
                  // when this row is recycled.
                  convertView.setTag(holder);
   				return convertView;
   			}
   			class ViewHolder{
   				TextView content;
   			}

   		});
   		return view;
   	}
	/**
	 * Shared by refresh and load-more requests. Each callback calls closeDialog first, so the
	 * manager's dialog is dismissed on every outcome handled here.
	 */
	JsonHttpResponseHandler handler=new JsonHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			manager.closeDialog();
			ResultModel resultModel = manager.getResult(json);
	    	if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("@我的", json.toString());
			}
			// On success, the parsed rows and LIMIT go to updateData, and stopRefresh is not
			// called on this branch.
			if (resultModel.getResult()) {
				listView.updateData(manager.parseAt(json),LIMIT);
			}else {
				ToastUtil.showShotToast(resultModel.msg);
				listView.stopRefresh();
			}			
		}
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			listView.stopRefresh();
		}
		
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			manager.closeDialog();
			listView.stopRefresh();
		}
		
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			manager.closeDialog();
			listView.stopRefresh();
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Only this one-argument failure overload shows a timeout toast; the other overloads
			// just stop the refresh.
			ToastUtil.showLongToast("网络连接超时");
			manager.closeDialog();
			listView.stopRefresh();
		}
	};
	/**
	 * Returns the body it built, which both callers ignore. Because the request call sits inside
	 * the try, a JSONException from put skips the request entirely.
	 */
	private JSONObject getDetailData(final int first,final int limit) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id",
					TianNvApplication.getInstance().userInfo.getUserId());
			object.put("start",first);
			object.put("limit",limit);
			manager.request(getActivity(), object,
					"Circle/mentionList",
					"@我的", handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public void onRefresh() {
		// Refresh always asks for the first page, with start 0.
		getDetailData(0, LIMIT);
	}
	@Override
	public void onLoadMore() {
		// With 15 rows loaded this sends start=15 and limit=15: the next page of LIMIT rows.
		getDetailData(lists.size(), LIMIT);
	}
}
