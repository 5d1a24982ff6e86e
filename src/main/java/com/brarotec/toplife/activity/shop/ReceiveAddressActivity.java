/*
 * Lists the user's delivery addresses, marks the one passed in as chosen, and lets the user add,
 * delete or set a default address. Address lists come from AddressManager.getAddressList into
 * getAddressListHandler, which rebuilds addressList and refreshes the adapter; a successful delete
 * or an add that returns result code 20 both lead back to that reload. The adapter receives
 * deleteAddressHandler and the current default, while setDefaultAddressWeb sends the default
 * request and setDefaultAddressHandler applies the reply. Leaving by the title back button or the
 * back key returns result code 20 with the current default and chosen address as extras "default"
 * and "address".
 */
package com.brarotec.toplife.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.adapter.ReceiveAddressAdapter;
import com.brarotec.toplife.logic.AddressManager;
import com.brarotec.toplife.model.ReceiveAddress;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class ReceiveAddressActivity extends BaseActivity {

    private ListView listView ;
    private List<ReceiveAddress> addressList = new ArrayList<ReceiveAddress>();
    private ReceiveAddressAdapter adapter ;
    /**
     * defaultAddress is what the adapter draws and what is returned on exit; newDefaultAddress
     * holds the pending choice until the server confirms it; chooseAddress only marks the matching
     * row.
     */
    private ReceiveAddress defaultAddress ,chooseAddress, newDefaultAddress;
	
	@Override
	protected void saveTemp(Bundle bundle) {
		
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
		
	}

	@Override
	protected void initView() {
		addContent(R.layout.activity_receive_address);
		listView = (ListView)findViewById(R.id.address_list);
	}

	@Override
	protected void initData() {
        // The request is sent before the extras are read and the adapter is built, and the handler
        // reads chooseAddress and adapter when the reply arrives.
        AddressManager.getInstance().getAddressList(this, TianNvApplication.getInstance().userInfo.getUserId(), getAddressListHandler);
        
        // getExtras() is used directly, so the starting intent must carry extras; either entry may
        // be absent and then stays null.
        defaultAddress = (ReceiveAddress) getIntent().getExtras().getSerializable("defaultAddress");
        chooseAddress = (ReceiveAddress) getIntent().getExtras().getSerializable("chooseAddress");
        
        // The adapter holds addressList itself, so the handlers only refill that list and call
        // notifyDataSetChanged.
        adapter = new ReceiveAddressAdapter(ReceiveAddressActivity.this, addressList,deleteAddressHandler,defaultAddress);
        listView.setAdapter(adapter);

        initTitleView();
	}
	
	private void initTitleView(){
		
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(ReceiveAddressActivity.this, NewAddressActivity.class);
				// NewAddressActivity returning result code 20 leads to a reload in
				// onActivityResult.
				startActivityForResult(in,100);
			}
		};
		
		
		TextView textView=this.getTitleRightButton2();
		textView.setText("  新增  ");
		textView.setBackgroundResource(R.drawable.jiaobg);
		textView.setTextColor(0xffffc1a2);
		textView.setOnClickListener(listener);

		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent();
			     in.putExtra("default", defaultAddress);
			     in.putExtra("address", chooseAddress);
			    // Same result as the back key in onKeyDown: code 20 with the "default" and
			    // "address" extras.
			    setResult(20,in);
			    finish();
			}
		});

		setTitleText("收货地址");
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 20 reloads; other result codes leave the list as it is.
        if (20 == resultCode) {
            AddressManager.getInstance().getAddressList(this, TianNvApplication.getInstance().userInfo.getUserId(), getAddressListHandler);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    JsonHttpResponseHandler deleteAddressHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
        	
        	AddressManager.getInstance().closeDialog();
            try {
                // Only code 1000 counts as deleted and reloads the list; another code shows the
                // server's msg when present, and a reply without "code" does nothing beyond
                // closing the dialog.
                if (response.has("code")) {
                    int code = response.getInt("code");
                    
                    if(code==1000){
                   	 Toast.makeText(getApplicationContext(), "删除成功",   
                                Toast.LENGTH_SHORT).show();   
                         AddressManager.getInstance().getAddressList(ReceiveAddressActivity.this, TianNvApplication.getInstance().userInfo.getUserId(), getAddressListHandler);
                    }else if(response.has("msg")){
                    	 Toast.makeText(getApplicationContext(), "删除失败:"+response.getString("msg"),   
                                 Toast.LENGTH_SHORT).show();   
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
           
        }

        // Delete failures only close the dialog, with no message to the user.
        @Override
        public void onFailure(Throwable error, String content) {
        	AddressManager.getInstance().closeDialog();
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
        	AddressManager.getInstance().closeDialog();
        }

        @Override
        public void onFailure(Throwable e, JSONArray errorResponse) {
        	AddressManager.getInstance().closeDialog();
        }

    };

    JsonHttpResponseHandler getAddressListHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
        	AddressManager.getInstance().closeDialog();
            // The list is cleared first, so a reply without "data", or one that fails mid-parse,
            // leaves only the addresses read so far; notifyDataSetChanged runs in every case.
            addressList.clear();
            Log.d("获取地址", "获取地址"+response);
            try {
                if (response.has("data")) {
                    JSONArray jsonList = response.getJSONArray("data");
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject jo = (JSONObject) jsonList.get(i);
                        ReceiveAddress address = ReceiveAddress.convertJson(jo);
                        
                        // The row whose id equals chooseAddress's id is flagged as chosen; with no
                        // chooseAddress no row is flagged.
                        if(chooseAddress!=null){
                        	 if(address.getId()==chooseAddress.getId()){
                             	address.setChoose(true);
                             }
                        }
                        
                        addressList.add(address);
                    }
                }

                
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable error, String content) {
        	AddressManager.getInstance().closeDialog();
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
        	AddressManager.getInstance().closeDialog();
        }

        @Override
        public void onFailure(Throwable e, JSONArray errorResponse) {
        	AddressManager.getInstance().closeDialog();
        }

    };
    
    public void setDefaultAddressWeb(ReceiveAddress address){
    	
    	// The address becomes the default, in the adapter and in the result returned on exit,
    	// only when the server replies code 1000.
    	this.newDefaultAddress = address;
    	
		AddressManager.getInstance().setDefaultAddress(ReceiveAddressActivity.this,
				address.getId(), TianNvApplication.getInstance().userInfo.getUserId(),
                setDefaultAddressHandler);
    	
    }
    
    JsonHttpResponseHandler setDefaultAddressHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            AddressManager.getInstance().closeDialog();
            
            try {
                if (response.has("code")) {
                    int code = response.getInt("code");
                    // Only on code 1000 does the pending address become the default; other codes
                    // leave defaultAddress unchanged and show a toast, and a reply without "code"
                    // shows nothing.
                    if (code == 1000) {
                    	defaultAddress = newDefaultAddress;
                    	adapter.setDefaultAddress(defaultAddress);
                    	adapter.notifyDataSetChanged();
                    } else {
                    	Toast.makeText(getApplicationContext(), "设置默认地址失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Failures redraw the adapter without changing defaultAddress, so rows are drawn
            // against the unchanged default.
            AddressManager.getInstance().closeDialog();
            Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            AddressManager.getInstance().closeDialog();
            Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
        }
        
        @Override
        public void onFailure(Throwable e, JSONArray errorResponse) {
            AddressManager.getInstance().closeDialog();
            Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
        }

    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key returns the same result as the title back button; any other key gets no
    	// handling here and false is returned.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent();
		     in.putExtra("default", defaultAddress);
		     in.putExtra("address", chooseAddress);
		    setResult(20,in);
			finish();
		}
    	return false;
    }
}
