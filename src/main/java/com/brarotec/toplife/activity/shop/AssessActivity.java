/*
 * Lets the user rate and comment on one goods item from an order. initData reads goods_id and
 * order_id from the intent and presets the rating to five stars. setonRight2 sends the text, star
 * level and user id through ShopManager, and commentHandler handles the reply. A reply code of
 * 1000 returns result code 20 to the caller and closes the screen. Any other code shows the
 * server's msg, and any failure shows a network-error toast.
 */
package com.brarotec.toplife.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.logic.AccountManager;
import com.brarotec.toplife.logic.ShopManager;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssessActivity extends BaseActivity{
	private EditText e_text;
	private String goods_id;
	private String order_id;
	private RatingBar ratingBar; 
	
	@Override
	protected void initView() {
		addContent(R.layout.activity_assess);
		e_text = (EditText) findViewById(R.id.e_text);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        initTitleView();
	}
    
    @Override
    public void setonRight2() {
    	super.setonRight2();
    	String text = e_text.getText().toString();
    	// The cast truncates the rating, so 4.5 stars is sent as level 4.
    	int level = (int) ratingBar.getRating();
    	// Empty text sends nothing and only shows a toast. Text made only of spaces still counts
    	// as non-empty and is sent.
    	if(text.length()>0){
    		ShopManager.getInstance().shopComment(this, TianNvApplication.getInstance().userInfo.getUserId(),goods_id,order_id,text,level, commentHandler);
    	}else{
    		Toast.makeText(getApplicationContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
    	}
    }
    
    JsonHttpResponseHandler commentHandler = new JsonHttpResponseHandler(){
    	@Override
    	public void onSuccess(int statusCode, JSONObject response) {
    		// Each callback closes the AccountManager dialog first, so it is dismissed whatever
    		// the outcome.
    		AccountManager.getInstance().closeDialog();
    		Log.i("商品评价", response.toString());
    		try{
    			// A reply without a code key changes nothing on screen. JSON errors, such as a
    			// missing msg, are caught and only logged.
    			if (response.has("code")) {
    				if(response.getInt("code")==1000){
    					Toast.makeText(getApplicationContext(), "评价成功", Toast.LENGTH_SHORT).show();
    					Intent intent =new Intent();
    		            // The caller sees result code 20 with an empty intent only when the server
    		            // accepted the comment.
    		            setResult(20,intent);
    		            finish();
    				}else{
    					Toast.makeText(getApplicationContext(), response.getString("msg"), Toast.LENGTH_SHORT).show();
    				}
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}
    	
    	@Override
        public void onFailure(Throwable error, String content) {
    		AccountManager.getInstance().closeDialog();
            Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
    	}
    	
    	@Override
    	public void onFailure(Throwable e, JSONObject errorResponse) {
    		AccountManager.getInstance().closeDialog();
            Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
    	}
    	
    	@Override
    	public void onFailure(Throwable e, JSONArray errorResponse) {
    		AccountManager.getInstance().closeDialog();
            Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
    	}
    };

	public void initTitleView(){
    	// The right title button gets the send label and 0 as its icon argument.
    	setTitleRightButton2("发送", 0);
 		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				finish();
 			}
 		});
 		setTitleText("商品评论");
	}

	@Override
	protected void initData() {
		//默认5星
		ratingBar.setRating(5);
		// Both ids stay null if the launching intent lacks them, and they are passed on to
		// shopComment as they are.
		goods_id = getIntent().getStringExtra("goods_id");
		order_id = getIntent().getStringExtra("order_id");
	}

	@Override
	protected void saveTemp(Bundle bundle) {
		
	}

	@Override
	protected void resumeTemp(Bundle bundle) {
		
	}
}
