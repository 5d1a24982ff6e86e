/*
 * Shows one circle's feed: a header with the circle's details and join controls, then a
 * pull-to-refresh list of posts whose rows offer like, comment, share, quick @-reply and, for
 * owners, delete and pin actions. Each feed page comes from getCircle, and getCircleHandler takes
 * the posts together with masterModel and permissionModel, which decide which header and row
 * controls act. Every row action sends a request through TopLifeManager. Before sending it, the
 * action stores its target Post in a shared field such as zanModel or delModel, and the matching
 * handler edits that Post in place and refreshes the list. Composer screens are started with
 * request codes that onActivityResult reads, either adding a local comment preview or reloading
 * the feed.
 */
package com.brarotec.toplife.activity.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.HomeActivity;
import com.brarotec.toplife.activity.shop.GoodsDetailActivity;
import com.brarotec.toplife.logic.GroupInfoManager;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.MasterModel;
import com.brarotec.toplife.model.PermissionModel;
import com.brarotec.toplife.model.Post;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.model.SubjectGood;
import com.brarotec.toplife.util.ConvertUtil;
import com.brarotec.toplife.util.FaceConversionUtil;
import com.brarotec.toplife.util.LoginBackIng;
import com.brarotec.toplife.util.ShareUtil;
import com.brarotec.toplife.util.TimeUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.util.sound.SoundPlayerListener;
import com.brarotec.toplife.view.CommonListView;
import com.brarotec.toplife.view.RoundImageView;
import com.brarotec.toplife.view.SelectPicPopupWindow;
import com.brarotec.toplife.view.ShowPictureView;
import com.brarotec.toplife.view.SongPopupWindow;
import com.brarotec.toplife.view.X2ListView;
import com.brarotec.toplife.view.X2ListView.GetViewInterface;
import com.brarotec.toplife.view.X2ListView.IX2ListViewListener;
import com.brarotec.toplife.vitamio.demo.VideoViewBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CircleDetailActivity extends BaseActivity implements IX2ListViewListener{
	X2ListView<Post> listView;
	/**
	 * Rows are drawn from this list, which is handed to setAdapter. Its size is also the offset
	 * for the next page, and list positions map into it after subtracting the two leading rows.
	 */
	List<Post>lists=new ArrayList<Post>();
	boolean flag;
	EditText content;
	Button send;
	MasterModel masterModel;
	ImageFetcher fetcher;
	RoundImageView head;
	ImageView masterHead;
	LinearLayout lanBg,caozuo;
	TextView masterName,peopNum,lan_post,join,introduce,lanSong;
	TextView redu;
	PopupWindow popupWindow,listPop,menuWindow,commentPop;
	/**
	 * Each field holds the post that an action is working on, so the handler that runs when the
	 * response arrives knows which Post to edit. The handler edits whichever post was stored last.
	 */
	Post delModel,topModel,commModel,shareModel,zanModel,faceModel,faceModel1,tiaoModel;
	int circleId;
	private LinearLayout lan_fatie;
	private LinearLayout lan_tushuo;
	private LinearLayout lan_duanpian;
	private TextView lan_fatieb;
	private TextView lan_tushuob;
	private TextView lan_duanpianb;
	EditText message;
	
	/**
	 * Set to 1 by the header picture tab, which makes a new post in the circle, or to 2 by the
	 * comment pop, which replies to commentPost. itemsOnClick reads it to pick the extras and the
	 * request code.
	 */
	private int commentStauts;
	private Post commentPost;
	Button btn_send;
	SongPopupWindow songPopupWindow;
	/**
	 * Page size sent with every getCircle call. onRefresh asks for posts 0 to 9, and onLoadMore
	 * asks for the next 10 after those already in lists.
	 */
	final int LIMIT=10;
	/**
	 * Assigned only from a successful getCircle response, and changed by the join and exit
	 * handlers. Row click handlers read it when tapped, so it must be loaded before any row is
	 * used.
	 */
	PermissionModel permissionModel;
	TextView faceText;
	LinearLayout faceLin;
	/**
	 * Builds the screen. It inflates the layout, sets up the shared image fetcher and reads the
	 * circle id, adds the header from configHead, binds the row adapter and the row click handler,
	 * and ends with initFace to wire the @-reply bar. It sends no request itself. The feed fills
	 * once a refresh runs getCircle.
	 */
	@Override
	protected void initView() {
		addContent(R.layout.activity_circle_detail);
		TextView textView = getTextView();
		textView.setBackgroundResource(R.drawable.textview_style);
		textView.setTextSize(13);
		textView.setTextColor(getResources().getColor(R.color.org_bg));
		textView.setText("圈子成员");
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleDetailActivity.this, CirclrItemActivity.class);
				intent.putExtra("circle", getIntent().getIntExtra("circle", 1));
				startActivity(intent);
			}
		});
		// The circle-members button in the title bar gets a click handler but is hidden, so it has
		// no effect in this screen.
		textView.setVisibility(View.GONE);
		// One ImageFetcher serves every image on this screen: header avatar, post heads, goods
		// pictures and media previews. That is why the row code resets its target size before each
		// load.
		fetcher = new ImageFetcher(this, TianNvApplication.getInstance().screenWidth, TianNvApplication.getInstance().screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A missing extra falls back to circle 1. That id also gets a fixed title in updateMaster
		// and a different back-key path in onKeyDown.
		circleId=getIntent().getIntExtra("circle", 1);
		// The back arrow is added only when the "lan" extra is not "lan". With the extra set, the
		// screen has no title-bar back button and relies on onKeyDown.
		if(!"lan".equals(getIntent().getStringExtra("lan"))){
			setTitleLeftButton("", R.drawable.f_back, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		listView=(X2ListView<Post>) findViewById(R.id.c_commonList);

		// configHead must run here, before any response arrives, because it fills in the header
		// views (lanBg, redu, join and so on) that updateMaster writes to.
		listView.addHeaderView(configHead());
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		// The load-more footer starts removed. The list view shows it again itself, and
		// getCircleHandler may remove it when a non-member has loaded enough posts.
		listView.removeFooterView();
		
		listView.setAdapter(lists, new GetViewInterface<Post>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent,final Post data) {
				ViewHolder holder;
				// Standard view-holder reuse: views are looked up once per new row. A recycled row
				// gets its holder back from the tag that is set again a few lines below.
				if(convertView==null){
					holder=new ViewHolder();
					convertView=inflater.inflate(R.layout.circle_detail_item, null);
					holder.like=(TextView) convertView.findViewById(R.id.p_like_img);
					holder.comment=(TextView) convertView.findViewById(R.id.p_comment);
					holder.share=(TextView) convertView.findViewById(R.id.p_share);
					holder.likeBg=(ImageView) convertView.findViewById(R.id.like_bg);
					holder.findMore=(TextView) convertView.findViewById(R.id.t_item_f_more_c);
					holder.name=(TextView) convertView.findViewById(R.id.c_item_name);
					holder.content=(TextView) convertView.findViewById(R.id.c_item_content);
					holder.time=(TextView) convertView.findViewById(R.id.c_item_time);
					holder.from=(TextView) convertView.findViewById(R.id.t_item_from);
					holder.listView=(CommonListView<Post>) convertView.findViewById(R.id.t_item_comLIst);
					holder.head=(RoundImageView) convertView.findViewById(R.id.c_item_header);
					holder.shareLin=(LinearLayout) convertView.findViewById(R.id.share_lin);
					holder.commentLin=(LinearLayout) convertView.findViewById(R.id.comm_lin);
					holder.likeLin=(LinearLayout) convertView.findViewById(R.id.like_lin);
					holder.moreLin=(LinearLayout) convertView.findViewById(R.id.p_more);
					
					holder.linear_imglist=(LinearLayout) convertView.findViewById(R.id.linear_imglist);
					holder.linear_text=(LinearLayout) convertView.findViewById(R.id.linear_text);
					holder.linear_picture=(RelativeLayout) convertView.findViewById(R.id.linear_picture);
					holder.linear_video=(LinearLayout) convertView.findViewById(R.id.linear_video);
					
					holder.img_picture=(ImageView) convertView.findViewById(R.id.img_picture);
					holder.img_video=(ImageView) convertView.findViewById(R.id.img_video);
					holder.b_play=(Button) convertView.findViewById(R.id.b_play);
					holder.b_voice=(Button)convertView.findViewById(R.id.b_voice);
					holder.sunGood=(ImageView) convertView.findViewById(R.id.subGood);
					/**
					 * 活动
					 */
					holder.endTime=(TextView) convertView.findViewById(R.id.activity_time);
					holder.join=(TextView) convertView.findViewById(R.id.activty_join);
					holder.joinLin=(LinearLayout) convertView.findViewById(R.id.joinActivity);
					holder.sankuoLin=(LinearLayout) convertView.findViewById(R.id.sankuo);
					holder.joinImg=(ImageView)convertView.findViewById(R.id.have_joined);
					
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				// Event posts ("1" in is_activity) swap the normal action bar (sankuoLin) for the
				// sign-up area. The sign-up screen is started with request code 1000.
				if(data.is_activity!=null&&data.is_activity.equals("1")){
					holder.joinLin.setVisibility(View.VISIBLE);
					holder.join.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent =new Intent(CircleDetailActivity.this,JoinActivity.class);
							intent.putExtra("post", data);
							startActivityForResult(intent, 1000);
						}
					});
					holder.sankuoLin.setVisibility(View.GONE);
					holder.endTime.setText("活动时间 "+TimeUtil.getStrBylong(data.end_time));
					// signUp 1 means the user has already joined: the join button is hidden and
					// the joined badge is shown instead.
					if(data.signUp==1){
						holder.join.setVisibility(View.GONE);
						holder.joinImg.setVisibility(View.VISIBLE);
					}else{
						holder.join.setVisibility(View.VISIBLE);
						holder.joinImg.setVisibility(View.GONE);
					}
				}else{
					holder.joinLin.setVisibility(View.GONE);
					holder.sankuoLin.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
				holder.name.setText(data.nickname);
				// The text is first run through the emoticon converter. The goods loop then adds
				// its clickable spans to the same SpannableString, so both kinds of markup end up
				// in one text.
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(CircleDetailActivity.this, data.content);
				Post post=lists.get(position);
				Log.i("subjectId", "subjectId--    "+data.subject_id+"   "+data.goodList.size());
				// The goods image is hidden first in both branches. A recycled row therefore shows
				// it only when this post has a goods item whose is_pic is "1". If several do, the
				// last one wins, because each load and tag replaces the one before.
				if(data.goodList.size()==0){
					holder.sunGood.setVisibility(View.GONE);
				}else{
					holder.sunGood.setVisibility(View.GONE);
					for(int i=0;data.goodList!=null&&i<data.goodList.size();i++){
						SubjectGood goods=data.goodList.get(i);
						Log.i("subjectId", "subjectId--isPic    "+data.subject_id+"&"+goods.is_pic+"  "+data.content);
						if("1".equals(goods.is_pic)){
							holder.sunGood.setVisibility(View.VISIBLE);
							// Goods pictures are fetched at 80% of the list width. For example, a
							// 600 px list gives 480. The size is set just before the load because
							// the fetcher is shared.
							fetcher.setImageSize((int) (listView.getWidth()*0.8));
							fetcher.loadImage(goods.img_url, holder.sunGood);
							holder.sunGood.setTag(goods.goods_id);
							holder.sunGood.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									// The goods id is kept as the view's tag and read back as a
									// String, then parsed to an int for GoodsDetailActivity.
									intent.putExtra("productId",Integer.valueOf((String) v.getTag()));
									intent.putExtra("r_id", masterModel.id);
									intent.setClass(CircleDetailActivity.this, GoodsDetailActivity.class);
									startActivity(intent);
								}
							});
						}else{
							// goods.word is quoted, so it matches literally. Every match in the
							// rendered content gets a clickable span that opens that goods item.
							Pattern p=Pattern.compile(Pattern.quote(goods.word));
						     Matcher m=p.matcher(spannableString);
						     while(m.find()) {                                                                                   
						       int start=m.start();                                  
						       int end=m.end();  
						       MyClickSpan clickSpan=new MyClickSpan(goods.word,goods);
						       spannableString.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						     } 
						}
					}
				}
			    holder.content.setText(spannableString);
			    // LinkMovementMethod is what passes touches in the text to the ClickableSpans.
			    // Without it, the goods words would be coloured but not clickable.
			    holder.content.setMovementMethod(LinkMovementMethod.getInstance());
				holder.time.setText(TimeUtil.getStrBylong(data.created_time));
				
				holder.from.setText("来自"+data.nickname+"的圈子");
				fetcher.loadImage(data.head_img, holder.head);
				holder.listView.setAdapter(data.lists, new com.brarotec.toplife.view.CommonListView.GetViewInterface<Post>() {

					@Override
					public View getView(int position, View convertView, ViewGroup parent, Post data) {
						ViewHolder holder;
						if(convertView==null){
							holder=new ViewHolder();
							convertView=inflater.inflate(R.layout.attention_item_comm, null);
							holder.name=(TextView) convertView.findViewById(R.id.a_item_c_name);
							holder.content=(TextView) convertView.findViewById(R.id.a_item_c_con);
						}else{
							holder=(ViewHolder) convertView.getTag();
						}
						convertView.setTag(holder);
						if(data!=null){
							switch (data.type) {
							case 1:
								SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(CircleDetailActivity.this, data.content);
							    holder.content.setText(spannableString);
								break;
							case 2:
								if("".equals(data.content) ||data.content==null){
									holder.content.setText("这是一个图说");
								}else{
									holder.content.setText("这是一个图说");
								}
								break;
							case 3:
								if("".equals(data.content)||data.content==null){
									holder.content.setText("这是一个视频短片");
								}else{
									holder.content.setText("这是一个视频短片");
								}
								break;
							default:
								break;
							}
							holder.name.setText(data.nickname+": ");
						}
						return convertView;
					}
					class ViewHolder{
						TextView name;
						TextView content;
					}
				});
				holder.listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
						// The @ reply bar opens on a preview comment only when add_subject_comment
						// is true.
						if(permissionModel.add_subject_comment){
							// The chosen preview comment becomes faceModel, which the send button
							// in initFace later reads to know which post and nickname to @.
							faceModel=data.lists.get(index);
							message.setText("@"+faceModel.nickname+":");
							// The cursor goes to the end of the "@nick:" prefix so the user types
							// straight after it.
							message.setSelection(message.getText().toString().trim().length());
							faceLin.setVisibility(View.VISIBLE);
						}
					}
				});
				// setListViewHigh runs only when there is something to show. An empty or null
				// preview hides both the list and the "more" link.
				if(data.lists!=null&&data.lists.size()>0){
					setListViewHigh(holder.listView);
					holder.findMore.setVisibility(View.VISIBLE);
					holder.listView.setVisibility(View.VISIBLE);
				}else{
					holder.findMore.setVisibility(View.GONE);
					holder.listView.setVisibility(View.GONE);
				}
				
				if (data.type == 1) {
					// 文字
					holder.linear_text.setVisibility(View.VISIBLE);
					holder.linear_picture.setVisibility(View.GONE);
					holder.linear_video.setVisibility(View.GONE);
					if (data.img_list != null) {
						if (data.img_list.length() > 0) {
							// Every branch empties linear_imglist, so a recycled text row never
							// keeps another post's pictures. Only a non-empty img_list adds a
							// fresh ShowPictureView.
							holder.linear_imglist.removeAllViews();
							ShowPictureView imgView = new ShowPictureView(CircleDetailActivity.this, null, data.img_list, data.img, fetcher);
							ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							holder.linear_imglist.addView(imgView, params);
						} else {
							holder.linear_imglist.removeAllViews();
						}
					} else {
						holder.linear_imglist.removeAllViews();
					}

				} else if (data.type == 2) {
					// 图说
					holder.linear_text.setVisibility(View.GONE);
					holder.linear_picture.setVisibility(View.VISIBLE);
					holder.linear_video.setVisibility(View.GONE);
					final String pictureSayImg = data.img;
					// An empty img puts back the layout's picture, so a recycled row keeps no other
					// post's preview.
					fetcher.setImageSize(ConvertUtil.dip2px(CircleDetailActivity.this, 320));
					fetcher.loadImage(pictureSayImg, holder.img_picture);
					holder.img_picture.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(CircleDetailActivity.this, ShowImageActivity.class);
							intent.putExtra("url", pictureSayImg);
							startActivity(intent);
						}
					});
					// The voice button gets a new SoundPlayerListener on every bind, built from
					// this post's radio and filetime, so a recycled row plays the right clip.
					holder.b_voice.setOnClickListener(new SoundPlayerListener
							(holder.b_voice, CircleDetailActivity.this, data.radio,data.filetime));

				} else if (data.type == 3) {
					// 视频
					holder.linear_text.setVisibility(View.GONE);
					holder.linear_picture.setVisibility(View.GONE);
					holder.linear_video.setVisibility(View.VISIBLE);
					String videoImg = data.img;
					// The play button sends the post's video path to the player screen. The
					// preview image is loaded only when img is non-empty.
					holder.b_play.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CircleDetailActivity.this, VideoViewBuffer.class);
							intent.putExtra("path", data.video);
							startActivity(intent);
						}
					});
					if (videoImg != null && videoImg.length() > 0) {
						fetcher.setImageSize(ConvertUtil.dip2px(CircleDetailActivity.this, 320));
						fetcher.loadImage(videoImg, holder.img_video);
					}
				}
				holder.like.setText(data.like_num+"");
				holder.comment.setText(data.comment_num+"");
				holder.share.setText(data.share_num+"");
				// The like icon is "not liked" only when liked is exactly "0". Any other value,
				// null included, shows the liked icon.
				if("0".equals(data.liked)){
					holder.likeBg.setBackgroundResource(R.drawable.detail_like);
				}else{
					holder.likeBg.setBackgroundResource(R.drawable.detail_c);
				}
				holder.likeLin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Members are those with role_id other than -1. For them the tap likes the
						// post when liked is "0" and otherwise cancels the like. The handlers then
						// flip liked and adjust like_num.
						if(masterModel.role_id==-1){
							ToastUtil.showShotToast("请先加入圈子");
						}else{
							if("0".equals(data.liked)){
								zan(data); 
							}else{
								cancleZan(data);
							}
						}
					}
				});
				holder.commentLin.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(masterModel.role_id==-1){
							ToastUtil.showShotToast("请先加入圈子");
						}else{
							// Circle 54 may comment whatever the permission flag says.
							if(permissionModel.add_subject_comment || circleId == 54){
								initCommentPop(arg0, data);
								// The comment pop is built once and its listeners read the
								// commModel field, not this row's data. Setting commModel here,
								// before the user picks an option, points them at this post.
								commModel=data;
							}else{
								ToastUtil.showShotToast("没有权限");
							}
							
						}
					}
				});
				holder.shareLin.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if (masterModel.role_id==-1) {
							ToastUtil.showShotToast("请先加入圈子");
						}else{
							// Only the first entry of a comma-separated img is shared. For
							// example, "a.jpg,b.jpg" gives "a.jpg", and a null img gives an empty
							// path.
							String imgPath="";
							String imgStr=data.img;
							if(imgStr!=null)
							{
								String[] str = imgStr.split(",");
								imgPath=str[0];
							}
							ShareUtil.shareWeb(CircleDetailActivity.this, "天下女人生活家", data.content, imgPath, shareHandle);
							Log.e("分享帖子","天下女人生活家----"
							+data.content+"----"+data.content+"-----"
							+imgPath);
							// shareModel is read later by ShareHandler, once the share result
							// message arrives, to report the share and bump share_num.
							shareModel=data;
						}
					}
				});
				// The owner menu (delete and pin) is shown only for role_id 1 outside circle 54.
				// Because getCircleHandler forces circle 54's role to 1, circle 54 rows get the
				// other owner behaviour but never this menu.
				if(masterModel.role_id==1 && circleId != 54){
					holder.moreLin.setVisibility(View.VISIBLE);
					holder.moreLin.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							initPop(data);
						}
					});
				}else{
					holder.moreLin.setVisibility(View.GONE);
				}
				return convertView;
			}
			
			class ViewHolder{
				TextView findMore;
				TextView name,content,time,from,endTime,join;
				CommonListView<Post> listView;
				RoundImageView head;
				TextView like,comment,share;
				LinearLayout shareLin,commentLin,likeLin,moreLin,joinLin,sankuoLin;
				ImageView likeBg,sunGood;
				/*图说*/
				public LinearLayout linear_imglist,linear_text,linear_video;
				public RelativeLayout linear_picture;
				public ImageView img_picture,img_video;
				public Button b_play,b_voice;
				ImageView joinImg;
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// Position 1 is skipped. Posts start at position 2, so position 2 maps to lists[0]
				// and position 5 to lists[3].
				if(index!=1){
					// A user id of 0 counts as not logged in, and the login dialog is shown
					// instead of opening the post.
					if(TianNvApplication.getInstance().userInfo.getUserId()==0){
						LoginBackIng backIng=new LoginBackIng(CircleDetailActivity.this);
						backIng.dialog.show();
					}else{
						Post post=lists.get(index-2);
						// Event posts open the detail screen with status 3 and no result code.
						// Normal posts also send the permission, master and circle name, and use
						// request code 100 so onActivityResult can reload the list.
						if(post.is_activity!=null&&post.is_activity.equals("1")){
							Intent intent =new Intent(CircleDetailActivity.this,PostInfoActivity.class);
							intent.putExtra("post", post);
							intent.putExtra("status", 3);
							startActivity(intent);
						}else{
							Intent intent = new Intent(CircleDetailActivity.this, PostInfoActivity.class);
							intent.putExtra("postId", post.subject_id);
							intent.putExtra("post",post);
							intent.putExtra("permission", permissionModel);
							intent.putExtra("master",masterModel);
							intent.putExtra("circle_name",masterModel.name);
							CircleDetailActivity.this.startActivityForResult(intent, 100);
						}
					}
				}
			}
		});
		initFace();
	}
	/**
	 * Applies one goods item to a post: either shows its picture as a square image or links its
	 * word in the text. For example, a list 500 px wide gives a 400 × 400 image. A null item
	 * changes nothing and returns the text as it was given.
	 */
	public SpannableString wuti(SubjectGood good,ImageView sunGood,SpannableString spannableString) {
		if(good!=null){
			Log.i("subjectId", "isPic    "+good.is_pic);
		}
		if(good!=null&&"1".equals(good.is_pic)){
			int l=(int) (listView.getWidth()*0.8);
			LinearLayout.LayoutParams wh=new LinearLayout.LayoutParams(l,l);
			sunGood.setLayoutParams(wh);
			sunGood.setVisibility(View.VISIBLE);
		}
		if(good!=null&&"1".equals(good.is_pic)){
			fetcher.loadImage(good.img_url, sunGood);
			sunGood.setTag(good.goods_id);
			sunGood.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("productId",Integer.valueOf((String) v.getTag()));
					intent.setClass(CircleDetailActivity.this, GoodsDetailActivity.class);
					startActivity(intent);
				}
			});
		}else{
			if(good!=null){
				sunGood.setVisibility(View.GONE);
				Pattern p=Pattern.compile(Pattern.quote(good.word));
			     Matcher m=p.matcher(spannableString);
			     while(m.find()) {                                                                                   
			       int start=m.start();                                  
			       int end=m.end();  
			       MyClickSpan clickSpan=new MyClickSpan(good.word,good);
			       spannableString.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			     } 
			}
		}
		return spannableString;
	}
	/**
	 * Span placed over a goods word in a post's text. A tap opens that goods item, with
	 * masterModel.id passed as r_id.
	 */
	private class MyClickSpan extends ClickableSpan {
		String text;SubjectGood good;
		public MyClickSpan(String word, SubjectGood goods) {
			this.text=text;
			this.good=goods;
			
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Drawn in the theme's link colour without an underline, so the linked words stand out
			// from the text but do not look like plain web links.
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}

		@Override
		public void onClick(View widget) {
			
			Intent intent=new Intent();
			// goods_id is parsed with Integer.valueOf, so it must hold a decimal number.
			intent.putExtra("productId",Integer.valueOf(good.goods_id));
			intent.putExtra("r_id", String.valueOf(masterModel.id));
			intent.setClass(CircleDetailActivity.this, GoodsDetailActivity.class);
			startActivity(intent);
		}
		
	}
	/**
	 * Wires the @-reply bar. faceLin is shown by a tap on a preview comment and hidden by
	 * faceText. The send button posts the reply for faceModel.
	 */
	void initFace(){
		faceLin=(LinearLayout) findViewById(R.id.faceLin);
		faceText=(TextView) findViewById(R.id.face_txt);
		btn_send = (Button) findViewById(R.id.btn_send);
		message = (EditText) findViewById(R.id.et_sendmessage);
		btn_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txt=message.getText().toString().trim();
				// The text is trimmed first. An empty or all-space message sends nothing, and the
				// bar stays open.
				if(txt!=null&&!txt.equals("")){
					face(faceModel,txt);
				}
			}
		});
		faceText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faceLin.setVisibility(View.GONE);
			}
		});
	}
	/*
	 * 图说快捷发送
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker is closed before the chosen screen starts. Both buttons then branch on
			// commentStauts: with 1 they start a new circle post (request 8000, which reloads the
			// feed), and otherwise a picture reply to commentPost (request 2000, which adds a
			// local preview).
			menuWindow.dismiss();
			switch (v.getId()) {
			//拍照
			case R.id.btn_take_photo:
				Intent intent=new Intent();
				intent.setClass(CircleDetailActivity.this, PictureSayActivity.class);
				intent.putExtra("state", "take");
				PictureSayActivity.setFirst(true);
				if(commentStauts==1){
					intent.putExtra("status", 1);
					intent.putExtra("circle_id", String.valueOf(circleId));
					startActivityForResult(intent, 8000);

				}
				else{
					intent.putExtra("status", 2);
					intent.putExtra("subject_id", commentPost.subject_id);
					startActivityForResult(intent, 2000);

				}

				break;
			// 选择相册
			case R.id.btn_pick_photo:
				Intent intent1=new Intent();
				intent1.setClass(CircleDetailActivity.this, PictureSayActivity.class);
				intent1.putExtra("state", "pick");
				if(commentStauts==1){
					intent1.putExtra("status", 1);
					intent1.putExtra("circle_id", String.valueOf(circleId));
					PictureSayActivity.setFirst(true);
					startActivityForResult(intent1, 8000);
				}
				else 
				{
					intent1.putExtra("status", 2);
					intent1.putExtra("subject_id", commentPost.subject_id);
					PictureSayActivity.setFirst(true);
					startActivityForResult(intent1, 2000);
				}

				break;
			default:
				
				break;
			}
		}

	};

	@Override
	protected void saveTemp(Bundle savedInstanceState) {

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {

	}
	TopLifeManager manager;
	@Override
	protected void initData() {
		// The handlers are field initializers and read manager only when a response arrives.
		// initData must therefore have run before any request is sent.
		manager=TopLifeManager.getInstance();
	}
	/**
	 * Delete result. On success the stored delModel is taken out of lists and the rows are
	 * redrawn. The owner pop is closed on success, on a server refusal and on a failure alike.
	 */
	JsonHttpResponseHandler deleteHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response) 
		{

			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("删除该贴", response.toString());
			if(model.getResult())
			{
				lists.remove(delModel);
				listView.notifyDataSetChanged();
				ToastUtil.showLongToast("删除成功");
			}else{
				ToastUtil.showLongToast(model.msg);
			}
			popupWindow.dismiss();
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			popupWindow.dismiss();
		}
	};
	JsonHttpResponseHandler topHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response) 
		{
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("置顶帖子", response.toString());
			if(model.getResult())
			{
				// A pinned post moves to the front of the loaded list. For example, pinning the
				// fourth post of [a,b,c,d] gives [d,a,b,c] with d.top set to "1".
				lists.remove(topModel);
				topModel.top="1";
				lists.add(0, topModel);
				listView.notifyDataSetChanged();
				ToastUtil.showLongToast("置顶成功");
			}else{
				ToastUtil.showLongToast(model.msg);
			}
			popupWindow.dismiss();
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			popupWindow.dismiss();
		}
	};

	/**
	 * Feed page result. It hands the posts to the list view, then replaces permissionModel and
	 * masterModel and redraws the header from them. Every failure overload closes the dialog and
	 * stops the refresh spinner. The no-detail overload also shows a timeout tip.
	 */
	JsonHttpResponseHandler getCircleHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response) 
		{
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("圈子详情", response.toString());
			if(model.getResult())
			{
				List<Post> tempList=manager.parsePostLists(response);
				Log.i("zhi", "返回条数"+tempList.size());
				listView.updateData(tempList,LIMIT);
				permissionModel=manager.parsePermission(response);
				masterModel=manager.parseMaster(response);
				// Circle 54 is always treated as owned. The original intent's extra is read here,
				// with a -1 default rather than the 1 used for circleId.
				if(getIntent().getIntExtra("circle", -1)==54) masterModel.role_id = 1;
				updateMaster(masterModel);
				// A non-member loses the load-more footer once 30 or more posts are loaded, so
				// paging stops there.
				if(masterModel.role_id==-1&&lists.size()>=30){
					listView.removeFooterView();
				}
			}else{
				ToastUtil.showShotToast(model.msg);
				listView.stopRefresh();
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.d("zhi", content);
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable error, JSONArray errorResponse) {
			manager.closeDialog();
			Log.d("zhi", errorResponse.toString());
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			manager.closeDialog();
			Log.d("zhi", errorResponse + "");
			listView.stopRefresh();
		}
		@Override
		public void onFailure(Throwable error) {
			manager.closeDialog();
			listView.stopRefresh();
			showTip("连接超时");
			error.printStackTrace();
		}
	};
	JsonHttpResponseHandler joinCircleHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response) 
		{
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("添加圈子", response.toString());
			if(model.getResult())
			{
				// After joining, the user becomes role 2 with comment permission. The header is
				// redrawn, and the rows are redrawn too, because their click handlers read
				// masterModel and permissionModel when tapped.
				masterModel.role_id=2;
				permissionModel.add_subject_comment=true;
				updateMaster(masterModel);
				listView.notifyDataSetChanged();
				ToastUtil.showShotToast("加入圈子成功");
			}else{
				ToastUtil.showLongToast(model.msg);
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
		}
	};
	JsonHttpResponseHandler exitCircleHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response) 
		{
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("退出圈子", response.toString());
			if(model.getResult())
			{
				// After leaving, role -1 blocks the like, comment and share taps, and comment
				// permission is turned off.
				masterModel.role_id=-1;
				permissionModel.add_subject_comment=false;
				updateMaster(masterModel);
				listView.notifyDataSetChanged();
				ToastUtil.showShotToast("退出圈子成功");
			}else{
				ToastUtil.showLongToast(model.msg);
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
		}
	};
	JsonHttpResponseHandler zanHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response){
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("赞该贴", response.toString());
			if(model.getResult())
			{
				// The local count and flag change first. The score block is parsed afterwards, so
				// a response without data.score still leaves the post liked and only skips the
				// points toast.
				zanModel.like_num+=1;
				zanModel.liked="1";
				listView.notifyDataSetChanged();
				try {
					// In the score object, type 0 means points were added and any other type means
					// points were taken; exchange is the amount shown.
					JSONObject jsonObject=response.getJSONObject("data").getJSONObject("score");
					if(jsonObject.getInt("type")==0)
					ToastUtil.showShotToast("成功点赞,增加积分"+jsonObject.getString("exchange"));
					else{
						ToastUtil.showShotToast("扣除积分"+jsonObject.getString("exchange"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.showLongToast(model.msg);
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
		}
	};
	JsonHttpResponseHandler commentHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response) 
		{
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("评论该贴", response.toString());
			if(model.getResult())
			{
				Post post=new Post();
				post.content=(String) content.getTag();
				post.nickname=TianNvApplication.getInstance().userInfo.getNickname();
				commModel.lists.add(0, post);
				commModel.comment_num+=1;
				if(commModel.lists.size()>2)commModel.lists.remove(commModel.lists.size()-1);
				listView.notifyDataSetChanged();
				commentPop.dismiss();
				content.setText("");
				ToastUtil.showLongToast("评论成功");
			}else{
				ToastUtil.showLongToast(model.msg);
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
		}
	};
	JsonHttpResponseHandler cancelTopHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response) 
		{
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("取消置顶", response.toString());
			if(model.getResult())
			{
				// The post is not moved back locally. The list reloads from the server with
				// startRefresh.
				topModel.top="0";
				listView.startRefresh();
				ToastUtil.showLongToast("取消成功");
			}else{
				ToastUtil.showLongToast(model.msg);
			}
			popupWindow.dismiss();
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			popupWindow.dismiss();
		}
	};
	JsonHttpResponseHandler cancelZanHandler=new JsonHttpResponseHandler()
	{
		public void onSuccess(int statusCode, org.json.JSONObject response) {
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("取消赞该贴", response.toString());
			if(model.getResult())
			{
				// Mirrors zanHandler. like_num goes down by one and liked goes back to "0" before
				// the score object is read.
				zanModel.like_num-=1;
				zanModel.liked="0";
				listView.notifyDataSetChanged();
				try {
					JSONObject jsonObject=response.getJSONObject("data").getJSONObject("score");
					if(jsonObject.getInt("type")==0)
					ToastUtil.showShotToast("成功点赞,增加积分"+jsonObject.getString("exchange"));
					else{
						ToastUtil.showShotToast("扣除积分"+jsonObject.getString("exchange"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.showLongToast(model.msg);
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
		}
	};

	/**
	 * Pull-to-refresh reloads from offset 0. The list view is given the new page by
	 * getCircleHandler.
	 */
	@Override
	public void onRefresh() {
		getCircle(0, LIMIT);
	}
	@Override
	public void onLoadMore() {
		// Paging is by offset. For example, with 20 posts loaded the request asks for start 20 and
		// limit 10.
		getCircle(lists.size(), LIMIT);
	}
	/**
	 * Owner menu for one post. The window is built once and reused, but the delete and pin buttons
	 * get new listeners on every call, so they always act on the post passed in here.
	 */
	private void initPop(final Post detailModel){
		if(popupWindow==null){
			final View infView=inflater.inflate(R.layout.circle_pop, null);
			popupWindow = new PopupWindow(infView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.AnimBottom);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A release above pop_linear's top, in the area around the buttons, closes the pop.
			// Returning true consumes every touch on the content view.
			infView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height =infView.findViewById(R.id.pop_linear).getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							popupWindow.dismiss();
						}
					}
					return true;
				}
			});
		}
		popupWindow.showAtLocation(findViewById(R.id.c_linear), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
		Button but = (Button) popupWindow.getContentView().findViewById(R.id.popB1);
		but.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				//删除贴
				manager.request(CircleDetailActivity.this,getData(detailModel), "Circle/deleteSubject", "删除帖子", deleteHandler);
				delModel=detailModel;
			}
		});
		but=(Button)  popupWindow.getContentView().findViewById(R.id.popB2);
		// The middle button's label and action follow the post's top flag: "1" offers unpin,
		// anything else offers pin. topModel is stored for both handlers.
		if("1".equals(detailModel.top)){
			but.setText("取消置顶");
		}else{
			but.setText("置顶帖子");
		}
		but.setOnClickListener(new OnClickListener() 
		{

			@Override
			public void onClick(View arg0) {
				//置顶贴
				if("1".equals(detailModel.top)){
					manager.request(CircleDetailActivity.this,getData(detailModel), "Circle/minusSubjectTop", "取消置顶", cancelTopHandler);
				}else{
					manager.request(CircleDetailActivity.this,getData(detailModel), "Circle/addSubjectTop", "置顶帖子", topHandler);
				}
				topModel=detailModel;
			}
		});
        but=(Button)  popupWindow.getContentView().findViewById(R.id.popB3);
		but.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				popupWindow.dismiss();
			}
		});
	}
	/*
	 * 快捷评论
	 */
	private PopupWindow commentWindow;

	/**
	 * Reply picker with text, picture and video options. It is built once, so its listeners read
	 * commModel, which the comment tap sets, to know which post is being answered.
	 */
	private void initCommentPop(final View view, final Post detailModel){
		if (commentWindow == null) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View popLayout = inflater.inflate(R.layout.popup_comment , null);
			LinearLayout linear_fatie=(LinearLayout) popLayout.findViewById(R.id.linear_fatie);
			LinearLayout linear_tushuo=(LinearLayout) popLayout.findViewById(R.id.linear_tushuo);
			LinearLayout linear_duanpian=(LinearLayout) popLayout.findViewById(R.id.linear_duanpian);
			linear_fatie.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent=new Intent();
					intent.setClass(CircleDetailActivity.this, PostActivity.class);
					// A text reply opens PostActivity with status 2 and request code 1000.
					// onActivityResult reads its "content" extra to add a local preview.
					intent.putExtra("post",commModel);
					intent.putExtra("status", 2);
					intent.putExtra("subject_id",commModel.subject_id);
					intent.putExtra("circle_id", commModel.circle_id);
					intent.putExtra("permission", permissionModel);
					startActivityForResult(intent,1000);
					commentWindow.dismiss();
				}
			});
			/*
			 * 图说 
			 */
			linear_tushuo.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {

					// The picture option only opens the photo picker. commentStauts 2 and
					// commentPost tell itemsOnClick to start a reply, not a new post.
					menuWindow = new SelectPicPopupWindow(CircleDetailActivity.this, itemsOnClick);
					menuWindow.showAtLocation(findViewById(R.id.c_linear), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
					commentStauts=2;
					commentPost=commModel;
					commentWindow.dismiss();
				}
			});
			linear_duanpian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent=new Intent();
					intent.setClass(CircleDetailActivity.this, ShortFilmActivity.class);
					intent.putExtra("status", 2);
					intent.putExtra("subject_id", commModel.subject_id);
					intent.putExtra("permission", permissionModel);
					// A video reply uses request code 3000. onActivityResult then adds a video
					// placeholder to the post's preview.
					startActivityForResult(intent, 3000);
					commentWindow.dismiss();
				}
			});
			commentWindow = new PopupWindow(popLayout,ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.WRAP_CONTENT);
			commentWindow.setFocusable(true);// 获得焦点
			// 设置允许在外点击消失
			commentWindow.setOutsideTouchable(true);
			commentWindow.update();
			// Semi-transparent black (alpha 0xB0) behind the reply options.
			ColorDrawable dw = new ColorDrawable(
					0xB0000000);
			commentWindow.setBackgroundDrawable(dw);
			popLayout.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					int height = popLayout.findViewById(R.id.linear_pop)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							commentWindow.dismiss();
						}
					}
					return true;
				}
			});
		}
		// Unlike the other pops, this one is placed with a y offset of the screen height minus 110
		// dp.
		commentWindow.showAtLocation(findViewById(R.id.c_linear), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, TianNvApplication.screenHeight - ConvertUtil.dip2px(CircleDetailActivity.this, 110));
		
	
	}
	

	/*
	 * 分享
	 */
	ShareHandler shareHandle=new ShareHandler();
	/**
	 * Receives the share outcome on the main thread. It is passed to ShareUtil.shareWeb as
	 * shareHandle.
	 */
	class ShareHandler extends Handler
	{
		@Override 
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what)
			{
			// Only what 3 is handled. The share is reported to the server only when its bundle has
			// isSuccess true, with the bundle's type forwarded.
			case 3:
				Bundle bundle=msg.getData();
				if(bundle!=null)
				{
					boolean isSuccess=bundle.getBoolean("isSuccess");
					int type = bundle.getInt("type");
					if(isSuccess)
					{
						share(shareModel,type);
					}
				}
				break;

			default:break;
			}
		}
	}
	/**
	 * Body for the delete, pin and unpin requests: the current user id and the post's subject_id.
	 * A JSONException is only logged, so a partly filled object may be returned.
	 */
	private JSONObject getData(Post detailModel) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("subject_id", detailModel.subject_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * The request is sent as a side effect, and callers ignore the returned object.
	 */
	private JSONObject getCircle(int start,int limit) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("circle_id", circleId);
			data.put("start", start);
			data.put("limit",limit);
			manager.request1(this, data, "Circle/getCircle", "获取圈子详情", getCircleHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Join request. It is called from the header's join button through both the activity onClick
	 * and the listener updateMaster installs for non-members.
	 */
	private JSONObject addCircle() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("circle_id", circleId);
			manager.request(this, data, "Circle/joinCircle", "加入圈子",joinCircleHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	private JSONObject exitCircle() {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("circle_id", circleId);
			manager.request(this, data, "Circle/exitCircle", "退出圈子",exitCircleHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * zanModel is set before the request so zanHandler updates the right post.
	 */
	private JSONObject zan(Post model) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("subject_id", model.subject_id);
			zanModel=model;
			manager.request(this, data, "Circle/addSubjectLike", "赞帖子",zanHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * cancleZan records the post the same way zan does. cancelZanHandler undoes the count and flag.
	 */
	private JSONObject cancleZan(Post model) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("subject_id", model.subject_id);
			zanModel=model;
			manager.request(this, data, "Circle/cancelLiked", "取消赞帖子",cancelZanHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	 * Reports a finished share. setShareHandler then raises shareModel's share_num, so shareModel
	 * must still hold the shared post.
	 */
	private JSONObject share(Post model,int type) {
		JSONObject data = new JSONObject();
		try {
			data.put("type", type);
			data.put("subject_id", model.subject_id);
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			manager.request(this, data, "Circle/addShareSubject", "分享",setShareHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	private JSONObject face(Post model,String str) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("type", 1);
			data.put("subject_id", model.subject_id);
			data.put("subject_comment_content", str.replace("@"+model.nickname+":", ""));
			data.put("at", model.nickname);
			manager.request(this, data, "Circle/addSubjectComment", "@某人",faceHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	JsonHttpResponseHandler setShareHandler= new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, org.json.JSONObject response) 
		{
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("分享帖子", response.toString());
			if(model.getResult())
			{
				// On success the share count goes up by one. The score object is read the same way
				// as for likes, and a parse error only skips the toast.
				shareModel.share_num+=1;
				listView.notifyDataSetChanged();
				try {
					JSONObject jsonObject=response.getJSONObject("data").getJSONObject("score");
					if(jsonObject.getInt("type")==0)
					ToastUtil.showShotToast("分享成功,增加积分"+jsonObject.getString("exchange"));
					else{
						ToastUtil.showShotToast("扣除积分"+jsonObject.getString("exchange"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.showLongToast(model.msg);
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.e("分享1", content);
		}
		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			manager.closeDialog();
			Log.e("分享2", errorResponse + "");
		}
		@Override
		public void onFailure(Throwable error, JSONArray errorResponse) {
			manager.closeDialog();
			Log.e("分享3", errorResponse.toString());
		}
	};
	/**
	 * @-reply result. It shows a toast and edits no post, so the row's preview and comment count
	 * stay as they were until the next load.
	 */
	JsonHttpResponseHandler faceHandler= new JsonHttpResponseHandler() {
		public void onSuccess(int statusCode, org.json.JSONObject response){
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("分享帖子", response.toString());
			if(model.getResult())
			{
				ToastUtil.showLongToast("@成功");
			}else{
				ToastUtil.showLongToast(model.msg);
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			GroupInfoManager.getInstance().closeDialog();
		}
		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			GroupInfoManager.getInstance().closeDialog();
		}
		@Override
		public void onFailure(Throwable error, JSONArray errorResponse) {
			GroupInfoManager.getInstance().closeDialog();
		}
	};
	/**
	 * Sends num diamonds to the circle. The amount comes from the SongPopupWindow buttons in
	 * configHead.
	 */
	private JSONObject songzuan(String num) {
		JSONObject data = new JSONObject();
		try {
			data.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			data.put("circle_id", circleId);
			data.put("zuan_num", num);
			manager.request(this, data, "Circle/songZuan", "送钻",songHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	JsonHttpResponseHandler songHandler= new JsonHttpResponseHandler(){
		public void onSuccess(int statusCode, org.json.JSONObject response){
			manager.closeDialog();
			ResultModel model=manager.getResult(response);
			if(TianNvApplication.getInstance().isShowLog())Log.i("送钻", response.toString());
			if(model.getResult())
			{
				ToastUtil.showLongToast("送钻成功");
				songPopupWindow.dismiss();
				try {
					// Success reads hot and zun_num from data.data. The badge uses the same tiers
					// as updateMaster: 1–200 red, 201–500 blue, 501 and up the third icon. A count
					// of 0 or less keeps the current icons.
					redu.setText("热度"+response.getJSONObject("data").getJSONObject("data").getString("hot"));
					int zuan = response.getJSONObject("data").getJSONObject("data").getInt("zun_num");
					if(1<=zuan&&zuan<=200){
						Drawable leftDrawable = getResources().getDrawable(R.drawable.red_zuan);
						Drawable rightDrawable = getResources().getDrawable(R.drawable.button_74);
						redu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
					}
					if(201<=zuan&&zuan<=500){
						Drawable leftDrawable = getResources().getDrawable(R.drawable.blue_zuan);
						Drawable rightDrawable = getResources().getDrawable(R.drawable.button_74);
						redu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
					}
					if(501<=zuan){
						Drawable leftDrawable = getResources().getDrawable(R.drawable.hongzuan);
						Drawable rightDrawable = getResources().getDrawable(R.drawable.button_74);
						redu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.showLongToast(model.msg);
			}
		};
		@Override
		public void onFailure(Throwable error, String content) {
			manager.closeDialog();
			Log.e("送钻1", content);
		}
		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			manager.closeDialog();
			Log.e("送钻2", errorResponse + "");
		}
		@Override
		public void onFailure(Throwable error, JSONArray errorResponse) {
			manager.closeDialog();
			Log.e("送钻3", errorResponse.toString());
		}
	};
	/**
	 * Fills the header from the master model. It sets the counts and heat text, the diamond badge,
	 * the title and avatar, and switches the join button and owner tools by role_id: 2 member, 1
	 * owner, anything else not joined.
	 */
	private void updateMaster(MasterModel model){
		lanBg.setVisibility(View.VISIBLE);
		introduce.setText(model.introduction);
		masterName.setText("圈主:"+model.nickname);
		peopNum.setText(" "+model.user_num);
		lan_post.setText(" "+model.subject_num);
		// Heat above 9999 is capped in the text. For example, "12000" shows as "9999+", while
		// "850" and a blank or null hot are shown as they are.
		if(model.hot!=null&&!model.hot.trim().equals("")&&Integer.valueOf(model.hot.trim())>9999){
			redu.setText("热度 9999+");
		}else{
			redu.setText("热度 "+model.hot);
		}
		// The badge tier depends on zuan_num: 150 gives the red icon, 300 the blue one, and 800
		// the third. At 0 or below, none of the ranges match and the icons stay as they were.
		if(1<=model.zuan_num&&model.zuan_num<=200){
			Drawable leftDrawable = getResources().getDrawable(R.drawable.red_zuan);
			Drawable rightDrawable = getResources().getDrawable(R.drawable.button_74);
			redu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
		}
		if(201<=model.zuan_num&&model.zuan_num<=500){
			Drawable leftDrawable = getResources().getDrawable(R.drawable.blue_zuan);
			Drawable rightDrawable = getResources().getDrawable(R.drawable.button_74);
			redu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
		}
		if(501<=model.zuan_num){
			Drawable leftDrawable = getResources().getDrawable(R.drawable.hongzuan);
			Drawable rightDrawable = getResources().getDrawable(R.drawable.button_74);
			redu.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);
		}
		// Circle 1 always gets the fixed "LAN" title. Other circles use the name from the
		// response.
		if(circleId==1){
			setTitleText("LAN");
		}else{
			setTitleText(model.name);
		}
		fetcher.loadImage(model.head_img, head);
		// A member's join button turns into an exit button, and the owner tools stay hidden.
		if(model.role_id==2){
			join.setText("退出圈子");
			join.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					exitCircle();
				}
			});
			lanSong.setVisibility(View.VISIBLE);
			caozuo.setVisibility(View.GONE);
		}else if(model.role_id==1){
			// The owner's join button is made INVISIBLE, not GONE, so it keeps its space. The
			// introduction and the send-diamond button are hidden, and the owner tools are shown.
			join.setVisibility(View.INVISIBLE);
			caozuo.setVisibility(View.VISIBLE);
			introduce.setVisibility(View.GONE);
			lanSong.setVisibility(View.GONE);
		}else{
			join.setVisibility(View.VISIBLE);
			join.setText("+申请加入");
			lanSong.setVisibility(View.GONE);
			join.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The not-joined button checks login first. User id 0 opens the login dialog
					// instead of sending the join request.
					if(TianNvApplication.getInstance().userInfo.getUserId()==0){
						LoginBackIng backIng=new LoginBackIng(CircleDetailActivity.this);
						backIng.dialog.show();
					}else{
						addCircle();
					}
				}
			});
			caozuo.setVisibility(View.GONE);
		}
	}
	/**
	 * Inflates the list header and keeps references to its views in fields for updateMaster. It
	 * also wires the three post-type tabs and the send-diamond pop. The activity itself handles
	 * the tab clicks in onClick.
	 */
	private View configHead(){
		View view=inflater.inflate(R.layout.lan_head, null);
		lanBg=(LinearLayout) view.findViewById(R.id.lanLin);
		lanSong=(TextView) view.findViewById(R.id.lan_songzuan);
		introduce=(TextView)view.findViewById(R.id.introduce);
		masterName=(TextView) view.findViewById(R.id.lan_name);
		masterHead=(ImageView) view.findViewById(R.id.lan_head);
		peopNum=(TextView) view.findViewById(R.id.lan_peop);
		lan_post=(TextView) view.findViewById(R.id.lan_post);
		redu=(TextView) view.findViewById(R.id.lan_re);
		join=(TextView) view.findViewById(R.id.lan_join);
		// This is the first listener for the join button. updateMaster replaces it with a
		// role-specific one each time it runs.
		join.setOnClickListener(this);
		lan_fatie=(LinearLayout) view.findViewById(R.id.lan_fatie);
		lan_tushuo=(LinearLayout) view.findViewById(R.id.lan_tushuo);
		lan_duanpian=(LinearLayout) view.findViewById(R.id.lan_duanpian);
		 lan_fatieb=(TextView) view.findViewById(R.id.lan_fatieb);
		 lan_tushuob=(TextView) view.findViewById(R.id.lan_tushuob);
		 lan_duanpianb=(TextView) view.findViewById(R.id.lan_duanpianb);
		lan_fatie.setOnClickListener(this);
		lan_tushuo.setOnClickListener(this);
		lan_duanpian.setOnClickListener(this);
		head=(RoundImageView) view.findViewById(R.id.lan_head);
		caozuo=(LinearLayout) view.findViewById(R.id.lan_caozuo);
		TextView songzuan=(TextView) view.findViewById(R.id.lan_songzuan);
		songzuan.setVisibility(View.VISIBLE);
		songzuan.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				songPopupWindow.showAtLocation(findViewById(R.id.c_linear), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		// Button ids map to amounts: btn_1 gives 1, btn_2 gives 3, btn_3 gives 5 and btn_4 gives
		// 10. Any other id leaves num at 0, which is still sent.
		songPopupWindow=new SongPopupWindow(this, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num=0;
				switch (v.getId()) {
				case R.id.btn_1:
					num=1;
					break;
				case R.id.btn_2:
					num=3;
					break;
				case R.id.btn_3:
					num=5;
					break;
				case R.id.btn_4:
					num=10;
					break;
				default:
					break;
				}
				songzuan(String.valueOf(num));
			}
		});
		return view;
	}
	
	/**
	 * Handles the header's join button and the three post-type tabs. A tab turns white with its
	 * highlight background while the other two go orange and transparent. The text and video tabs
	 * start composers with request code 8000, and the picture tab first opens the photo picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lan_join:
			addCircle();
			break;

		/*
		 *帖子
		 */
		case R.id.lan_fatie:
			lan_fatieb.setTextColor(Color.WHITE);
			lan_tushuob.setTextColor(0xffff9f72);
			lan_duanpianb.setTextColor(0xffff9f72);
			lan_fatie.setBackgroundResource(R.drawable.lan_head_l_bg);
			lan_tushuo.setBackgroundResource(android.R.color.transparent);
			lan_duanpian.setBackgroundResource(android.R.color.transparent);
			Intent intent=new Intent();
			intent.setClass(CircleDetailActivity.this, PostActivity.class);
			intent.putExtra("status", 1);
			intent.putExtra("circle_id", String.valueOf(circleId));
			startActivityForResult(intent,8000);
			break;
			/*
			 * 图说
			 */
		case R.id.lan_tushuo:
			lan_fatieb.setTextColor(0xffff9f72);
			lan_tushuob.setTextColor(Color.WHITE);
			lan_duanpianb.setTextColor(0xffff9f72);
			lan_fatie.setBackgroundResource(android.R.color.transparent);
			lan_tushuo.setBackgroundResource(R.drawable.lan_head_m_bg);
			lan_duanpian.setBackgroundResource(android.R.color.transparent);

			menuWindow = new SelectPicPopupWindow(CircleDetailActivity.this, itemsOnClick);
			menuWindow.showAtLocation(findViewById(R.id.c_linear), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			commentStauts=1;
			break;
			/*
			 * 短片
			 */
		case R.id.lan_duanpian:
			lan_fatieb.setTextColor(0xffff9f72);
			lan_tushuob.setTextColor(0xffff9f72);
			lan_duanpianb.setTextColor(Color.WHITE);
			lan_fatie.setBackgroundResource(android.R.color.transparent);
			lan_tushuo.setBackgroundResource(android.R.color.transparent);
			lan_duanpian.setBackgroundResource(R.drawable.lan_head_r_bg);
			Intent intent1=new Intent();
			intent1.setClass(CircleDetailActivity.this, ShortFilmActivity.class);
			intent1.putExtra("status", 1);
			intent1.putExtra("circle_id", String.valueOf(circleId));
			startActivityForResult(intent1,8000);
			break;
		default:
			break;
		}
	}
	/**
	 * Only result code 12 is acted on. Codes 1000, 2000 and 3000 add the user's new reply to the
	 * front of commModel's preview and raise its comment count. Codes 8000, and 100 when its flag
	 * is set, reload the whole feed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode==12){
			switch (requestCode) {
			// For example, if the preview holds [a,b], a new picture reply p gives [p,a,b], which
			// is trimmed to [p,a], and comment_num goes up by one.
			case 2000:
				if(intent.getBooleanExtra("flag", false)){
					Post post=new Post();
					post.nickname=TianNvApplication.getInstance().userInfo.getNickname();
					post.type=2;
					post.content="这是一个图说";
					commModel.lists.add(0, post);
					commModel.comment_num+=1;
					// The local comment preview is trimmed to two entries the same way commentHandler
					// does it, so the row matches what a fresh load would show.
					if(commModel.lists.size()>2)commModel.lists.remove(commModel.lists.size()-1);
					listView.notifyDataSetChanged();
				}
				break;
			case 3000:
				if(intent.getBooleanExtra("flag", false)){
					Post post=new Post();
					post.nickname=TianNvApplication.getInstance().userInfo.getNickname();
					post.type=3;
					post.content="这是一个视频";
					commModel.lists.add(0, post);
					commModel.comment_num+=1;
					if(commModel.lists.size()>2)commModel.lists.remove(commModel.lists.size()-1);
					listView.notifyDataSetChanged();
				}
				break;
				/*
				 * 短贴
				 */
			case 1000:
				if(intent.getBooleanExtra("flag", false)){
					Post post=new Post();
					post.nickname=TianNvApplication.getInstance().userInfo.getNickname();
					// The text preview takes its content from the composer's "content" extra. The
					// picture and video cases use fixed labels instead.
					post.content=intent.getStringExtra("content");
					post.type=1;
					commModel.lists.add(0, post);
					commModel.comment_num+=1;
					if(commModel.lists.size()>2)commModel.lists.remove(commModel.lists.size()-1);
					listView.notifyDataSetChanged();
				}
				break;
			case 8000:
				// A new post or event made from the header tabs lands on the server, so the feed
				// is reloaded, not patched locally.
				listView.startRefresh();
				break;
			// The detail screen returns flag true when the post changed. It worked on its own copy
			// of the Post, so the list reloads.
			case 100:
				if(intent.getBooleanExtra("flag", false)){
					listView.startRefresh();
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. In circle 1 it opens HomeActivity's exit dialog when this
		// activity has a parent. In every other case it finishes this activity. Other keys go to
		// the default handling.
		boolean flag=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(circleId==1){
				if(getParent()!=null){
					((HomeActivity)getParent()).showExitDialog();
				}else{
					finish();
				}
			}else{
				finish();
			}
			flag=true;
		}else{
			flag= super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
