/*
 * Shows one group post with its comments and lets the user like, share, reply to and moderate
 * them. The post id comes from the launching intent in initData. onRefresh fetches the detail, and
 * getPostInfoHandler stores the post, the user's role_id and the permissionModel, fills the header
 * through initDataAfterInitPost and setPostValue, and hands the first comments to the list. Most
 * taps are ignored until that response has set post and permissionModel. Like requests are gated
 * by actionZan, and moderation actions reload the detail when they succeed. Replies from the
 * posting screens come back with result code 12, and finish() returns code 12 with flags telling
 * the caller whether likes or comments changed.
 */
package com.brarotec.toplife.activity.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.shop.GoodsDetailActivity;
import com.brarotec.toplife.adapter.CommentAdapter;
import com.brarotec.toplife.logic.GroupInfoManager;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.model.PermissionModel;
import com.brarotec.toplife.model.Post;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.model.SubjectGood;
import com.brarotec.toplife.util.ConvertUtil;
import com.brarotec.toplife.util.FaceConversionUtil;
import com.brarotec.toplife.util.ShareUtil;
import com.brarotec.toplife.util.StringUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.util.sound.SoundPlayerListener;
import com.brarotec.toplife.view.RoundImageView;
import com.brarotec.toplife.view.SelectActionPopupWindow;
import com.brarotec.toplife.view.SelectPicPopupWindow;
import com.brarotec.toplife.view.ShowPictureView;
import com.brarotec.toplife.view.X2ListView;
import com.brarotec.toplife.vitamio.demo.VideoViewBuffer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the X2ListView listener, so pull-down drives onRefresh (the whole detail reload) and
 * pull-up drives onLoadMore (comment paging).
 */
public class PostInfoActivity extends BaseActivity implements X2ListView.IX2ListViewListener {
	private TextView t_like; // 赞
	private TextView t_comment_num; // 评论数
	private TextView t_share;
	private LinearLayout linear_like; // 点赞布局
	private LinearLayout linear_share; // 分享布局
	private LinearLayout linear_comment; // 评论布局
	private LinearLayout linear_pop;
	private LinearLayout linear_fatie;
	private LinearLayout linear_tushuo;

	private LinearLayout linear_duanpian;
	private PopupWindow postWindow;
	private ImageView img_like; // 赞图标

	private LinearLayout linear_xiamian;
	private RelativeLayout linear_main;
	private View header;
	private TextView t_title_name; // 头部用户名
	private TextView t_title_date; // 头部日期
	private TextView t_group; // 头部群
	public ImageView img_picture;
	public ImageView img_video;
	private TextView t_text;
	private TextView t_video;
	private TextView t_comment; // 内容
	private Button b_voice; // 语音留言
	private Button b_video_play; // 视频播放
	public LinearLayout linear_imglist; // 图片列表布局
	public LinearLayout linear_text; // 文本图文布局
	public LinearLayout linear_video; // 视频布局

	public RelativeLayout linear_picture; // 图说布局

	private RoundImageView head_img; // 头部头像
	private TextView img_top; // 顶图标
	private X2ListView<Post> listView;

	private String circle_name; // 群名称
	private int subject_id;

	/**
	 * Backing list given to X2ListView.setAdapter. The item click and long-press handlers index it
	 * by row id, and onLoadMore uses its size as the paging offset.
	 */
	private List<Post> commentList = new ArrayList<Post>();
	private CommentAdapter adapter;
	private boolean isZan = false; // 用于判断事件是否点赞过
	private Post post;

	/**
	 * Role values compared with role_id, which is copied from the post detail. role_id also starts
	 * at -1, equal to ROLLNOTIN, so before any response the long-press menu is built as for a
	 * non-member.
	 */
	private int ROLLNOTIN = -1;
	private int ROLLHOST = 1;
	private int ROLLIN = 2;
	private int role_id = -1; // 角色类型

	/**
	 * Set together on each comment long press and read later by tichu, jinyan and shanchu once a
	 * popup button is chosen.
	 */
	private int action_id; // 被操作的用户id
	private int comment_id; // 评论id
	SelectActionPopupWindow actionWindow;
	/**
	 * Button labels for the action popup. For ROLLIN, doAction compares button 1's text with
	 * deleteText to decide what to do, so the label also carries which action was offered.
	 */
	private String kickText = "踢出";
	private String muteText = "禁言";
	private String deleteText = "删除";
	private String reportText = "举报";

	LinearLayout faceLin;
	TextView faceText;
	EditText message;
	Button btn_send;
	/**
	 * faceModel is the comment being replied to. onItemClick sets it, and the send button in
	 * initFace reads it.
	 */
	Post faceModel, faceModel1;

	/**
	 * Passed to ShareUtil.shareWeb; it receives the share outcome as a Message and reports
	 * successful shares to the server.
	 */
	ShareHandler shareHandle = new ShareHandler();
	private ImageFetcher fetcher;

	ImageView sunGood;

	/**
	 * Obtained in initData and used by face() and faceHandler. face() needs initData to have run
	 * first.
	 */
	TopLifeManager manager;

	/**
	 * Null until the first detail response. The comment, like and reply paths check its flags, and
	 * the comment and like buttons do nothing while it is null.
	 */
	private PermissionModel permissionModel;

	/**
	 * Builds the screen. initFace and initPopup run first, and the fetcher is created before any
	 * image loads. The header view is inflated and its children found before initListView, because
	 * initListView attaches that header to the list.
	 */
	@Override
	protected void initView() {
		addContent(R.layout.activity_post_info);
		initFace();
		initPopup();
		// One fetcher serves the header and all comment rows. It starts at screen size and gets
		// resized before each kind of image load.
		fetcher = new ImageFetcher(this, TianNvApplication.getInstance().screenWidth,
				TianNvApplication.getInstance().screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));

		t_like = (TextView) findViewById(R.id.t_like);
		t_comment_num = (TextView) findViewById(R.id.t_comment_num);
		t_share = (TextView) findViewById(R.id.t_share);
		linear_like = (LinearLayout) findViewById(R.id.linear_like);
		linear_share = (LinearLayout) findViewById(R.id.linear_share);
		linear_comment = (LinearLayout) findViewById(R.id.linear_comment);
		img_like = (ImageView) findViewById(R.id.img_like);
		linear_xiamian = (LinearLayout) findViewById(R.id.linear_xiamian);
		linear_main = (RelativeLayout) findViewById(R.id.linear_main);

		// 评论
		linear_comment.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (permissionModel != null) {
					if (permissionModel.add_subject_comment) {
						showPopUp();
					} else {
						Toast.makeText(getApplicationContext(), "请先加入圈子", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}));

		// 点赞
		linear_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the comment button, taps before the first detail response arrives do nothing.
				if (permissionModel == null) {
					return;
				}
				// actionZan is cleared here and set back to true by every callback of
				// setZanHandler and setNoZanHandler. While a like or unlike request is pending,
				// further taps only show the "too frequent" toast.
				if (actionZan) {
					actionZan = false;
					if (permissionModel.like_subject) {
						// 判断当前是否点赞
						boolean myZan = Integer.parseInt(post.liked) == 1;
						if (myZan) {
							GroupInfoManager.getInstance().noZan(PostInfoActivity.this, post.subject_id,
									TianNvApplication.getInstance().userInfo.getUserId(), setNoZanHandler);
						} else {
							GroupInfoManager.getInstance().zan(PostInfoActivity.this, post.subject_id,
									TianNvApplication.getInstance().userInfo.getUserId(), setZanHandler);
						}
					} else {
						Toast.makeText(getApplicationContext(), "请先加入圈子", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "操作过于频繁", Toast.LENGTH_SHORT).show();
				}
			}
		});

		linear_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opened by id, the post is only known once the detail response arrives.
				if (post == null) {
					return;
				}
				// Only the first entry of the comma-separated img field is shared. With no img an
				// empty path is passed. For "a.jpg,b.jpg" the path is "a.jpg".
				String imgPath = "";
				String imgStr = post.img;
				if (imgStr != null) {
					String[] imgs = imgStr.split(",");
					imgPath = imgs[0];
				}
				ShareUtil.shareWeb(PostInfoActivity.this, "天下女人生活家", post.content, imgPath, shareHandle);
			}
		});

		// Inflated with no parent, so its children are found through header.findViewById rather
		// than the activity's own lookup.
		header = LayoutInflater.from(this).inflate(R.layout.header_post_info, null);
		t_title_name = (TextView) header.findViewById(R.id.t_title_name);
		t_title_date = (TextView) header.findViewById(R.id.t_title_date);
		t_group = (TextView) header.findViewById(R.id.t_group);
		t_text = (TextView) header.findViewById(R.id.t_text);
		head_img = (RoundImageView) header.findViewById(R.id.img);
		img_top = (TextView) header.findViewById(R.id.img_top);
		t_video = (TextView) header.findViewById(R.id.t_video);
		t_comment = (TextView) header.findViewById(R.id.t_comment);
		b_voice = (Button) header.findViewById(R.id.b_voice);
		b_video_play = (Button) header.findViewById(R.id.b_video_play);
		linear_imglist = (LinearLayout) header.findViewById(R.id.linear_imglist);
		linear_text = (LinearLayout) header.findViewById(R.id.linear_text);
		linear_picture = (RelativeLayout) header.findViewById(R.id.linear_picture);
		linear_video = (LinearLayout) header.findViewById(R.id.linear_video);
		img_video = (ImageView) header.findViewById(R.id.img_video);
		img_picture = (ImageView) header.findViewById(R.id.img_picture);
		sunGood = (ImageView) header.findViewById(R.id.subGood);
		initListView();
		
		//文本域长按监听
		t_video.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The text is read when the press happens, so the dialog copies what was shown at
				// that moment even if the header is refilled before the user confirms.
				final String t_fuzhi=t_video.getText().toString();
				new AlertDialog.Builder(PostInfoActivity.this).setTitle("提示").setMessage("复制文本")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SystemCopy(t_fuzhi, PostInfoActivity.this);
						
					}
				}).setNegativeButton("取消",null).show();
				return false;
			}
		});
		t_comment.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final String t_fuzhi=t_comment.getText().toString();
				new AlertDialog.Builder(PostInfoActivity.this).setTitle("提示").setMessage("复制文本")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SystemCopy(t_fuzhi, PostInfoActivity.this);
					}
				}).setNegativeButton("取消",null).show();
				return false;
			}
		});
	}
	/**
	 * Wires the reply bar. Send posts the trimmed text through face() when it is not empty. The
	 * bar stays open and the text is kept after sending; only tapping faceText hides the bar.
	 */
	void initFace(){
		faceLin=(LinearLayout) findViewById(R.id.faceLin);
		faceText=(TextView) findViewById(R.id.face_txt);
		btn_send=(Button) findViewById(R.id.btn_send);
		message=(EditText) findViewById(R.id.et_sendmessage);
		
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String txt=message.getText().toString().trim();
				if(txt!=null&&!txt.equals("")){
					face(faceModel, txt);
				}
				
			}
		});
		faceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				faceLin.setVisibility(View.GONE);
			}
		});
		
	}
	private JSONObject face(Post model,String content) {
		JSONObject object = new JSONObject();
		try {
			object.put("user_id", TianNvApplication.getInstance().userInfo.getUserId());
			object.put("type", 1);
			object.put("subject_id", model.subject_id);
			object.put("subject_comment_content", content.replace("@" + model.nickname + ":", ""));
			object.put("at", model.nickname);
			manager.request(this, object, "Circle/addSubjectComment", "@某人", faceHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
   /** 
    * 实现文本复制功能 
    */  
    public static void SystemCopy(String content, Context context){  
    // 得到剪贴板管理器  
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);   
            // Uses the older android.text.ClipboardManager API and trims the text before placing
            // it on the clipboard.
            cmb.setText(content.trim());  
    } 
	/**
	 * Reads the launch extras. A serialized "post" takes precedence over the "id" extra: with id 5
	 * and a post whose subject_id is 8, the screen loads subject 8. subject_id is kept separately
	 * because the post object is replaced when the detail response arrives.
	 */
	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		int post_id = 0;
		if (bundle != null) {
			post = (Post) bundle.getSerializable("post");
			post_id = bundle.getInt("id");
			circle_name = bundle.getString("circle_name");
		}
		if (post != null) {
			post_id = post.subject_id;
		}
		// 保存subject_id
		subject_id = post_id;
		initTitleView();

		manager = TopLifeManager.getInstance();
	}

	/**
	 * The header is attached before the adapter, so it sits above all comment rows. Pull-refresh
	 * and pull-load are both enabled, and the footer is removed until the first detail response
	 * calls removeFooterNoneView.
	 */
	public void initListView() {
		listView = (X2ListView<Post>) findViewById(R.id.list_comment);
		listView.addHeaderView(header);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.removeFooterView();
		listView.setXListViewListener(this);

		listView.setAdapter(commentList, new X2ListView.GetViewInterface<Post>() {
			class ViewHolder {
				public TextView t_name;
				public TextView t_date;
				public TextView t_comment;
				public LinearLayout linear_imglist;
				public LinearLayout linear_text;
				public RelativeLayout linear_picture;
				public LinearLayout linear_video;
				public TextView t_video;
				public ImageView img_picture;
				public ImageView img_video;
				public Button b_voice;
				public Button b_play;
				public RoundImageView img_icon;
				public TextView t_text;
				public ImageView sunGood;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent, final Post post) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.list_comment, null);
					holder.t_text = (TextView) convertView.findViewById(R.id.t_text); // 头部
					holder.t_name = (TextView) convertView.findViewById(R.id.t_name); // 用户名
					holder.t_comment = (TextView) convertView.findViewById(R.id.t_comment);// 内容
					holder.linear_imglist = (LinearLayout) convertView.findViewById(R.id.linear_imglist); // 内容布局
					holder.t_date = (TextView) convertView.findViewById(R.id.t_date); // 日期
					holder.linear_text = (LinearLayout) convertView.findViewById(R.id.linear_text); // 图文、文本
					holder.linear_picture = (RelativeLayout) convertView.findViewById(R.id.linear_picture); // 图说
					holder.linear_video = (LinearLayout) convertView.findViewById(R.id.linear_video); // 短片
					holder.t_video = (TextView) convertView.findViewById(R.id.t_video); // 短片内容
					holder.img_picture = (ImageView) convertView.findViewById(R.id.img_picture); // 图说图片
					holder.img_video = (ImageView) convertView.findViewById(R.id.img_video); // 短片图片
					holder.b_play = (Button) convertView.findViewById(R.id.b_play); // 播放按钮
					holder.img_icon = (RoundImageView) convertView.findViewById(R.id.img_icon); // 头像
					holder.b_voice = (Button) convertView.findViewById(R.id.b_voice);
					holder.sunGood = (ImageView) convertView.findViewById(R.id.subGood);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.t_name.setText(post.nickname);
				// A zero timestamp clears the date text.
				if (post.created_time != 0) {
					// Timestamps are treated as milliseconds once padded to 13 digits. A 10-digit
					// value such as 1400000000 gets three zeros appended, giving 1400000000000. A
					// value already 13 or more digits long makes lenParam zero or negative, so the
					// loop adds nothing.
					String timeStr = post.created_time + "";
					if (timeStr.length() != 13) {
						int lenParam = 13 - timeStr.length();
						StringBuffer sb = new StringBuffer();
						sb.append(timeStr);
						for (int i = 0; i < lenParam; i++) {
							sb.append("0");
						}
						long timeLongValue = Long.parseLong(sb.toString());

						holder.t_date.setText(StringUtil.getDateString(new Date(timeLongValue)));
					} else {
						holder.t_date.setText(StringUtil.getDateString(new Date(post.created_time)));
					}
				} else {
					holder.t_date.setText("");
				}
				// Converts the comment's content into a SpannableString with FaceConversionUtil.
				// The text and video branches display it.
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
						PostInfoActivity.this, post.content);
				// The type picks which of the three content layouts is visible: 1 is text with
				// optional images, 2 is picture with voice, 3 is video. Each branch hides the
				// other two layouts.
				if (post.type == 1) { // 图文/文本
					holder.linear_text.setVisibility(View.VISIBLE);
					holder.linear_picture.setVisibility(View.GONE);
					holder.linear_video.setVisibility(View.GONE);
					holder.t_comment.setText(spannableString);
					// The image strip is cleared on both paths, so a recycled row never keeps the
					// previous comment's pictures. A ShowPictureView is added only when img is
					// non-empty.
					if (post.img.length() > 0) {
						holder.linear_imglist.removeAllViews();
						ShowPictureView imgView = new ShowPictureView(PostInfoActivity.this, null, post.img_list,
								post.img, fetcher);

						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						holder.linear_imglist.addView(imgView, params);
					} else {
						holder.linear_imglist.removeAllViews();
					}
				} else if (post.type == 2) { // 图说
					holder.linear_text.setVisibility(View.GONE);
					holder.linear_picture.setVisibility(View.VISIBLE);
					holder.linear_video.setVisibility(View.GONE);
					final String pictureSayImg = post.img;
					// The fetcher is shared by all rows and the header, so the size is set right
					// before each load. An empty img puts back the layout's picture, so a recycled
					// row keeps no other comment's preview.
					fetcher.setImageSize(ConvertUtil.dip2px(PostInfoActivity.this, 320));
					fetcher.loadImage(pictureSayImg, holder.img_picture);
					holder.img_picture.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(PostInfoActivity.this, ShowImageActivity.class);
							intent.putExtra("url", pictureSayImg);
							startActivity(intent);

						}
					});

					// A new listener is set on each bind, so the voice button plays this row's
					// radio file with its filetime rather than the recycled row's.
					holder.b_voice.setOnClickListener(new SoundPlayerListener(holder.b_voice, PostInfoActivity.this,
							post.radio, post.filetime));
				} else if (post.type == 3) { // 短片
					holder.t_video.setText(spannableString);
					holder.linear_text.setVisibility(View.GONE);
					holder.linear_picture.setVisibility(View.GONE);
					holder.linear_video.setVisibility(View.VISIBLE);
					final String videoImg = post.img;
					// The listener captures this call's final post parameter, so the player gets
					// the video path of the comment now bound to the row.
					holder.b_play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PostInfoActivity.this,VideoViewBuffer.class);
							intent.putExtra("path", post.video);
							startActivity(intent);
						}
					});
					if (videoImg != null && videoImg.length() > 0) {
						fetcher.setImageSize(ConvertUtil.dip2px(PostInfoActivity.this, 320));
						fetcher.loadImage(videoImg, holder.img_video);
					}
				}
				// The avatar loads at 60dp, then the size goes back to 320dp so that the next
				// row's or the header's large images are not fetched at avatar size.
				fetcher.setImageSize(ConvertUtil.dip2px(PostInfoActivity.this, 60));
				fetcher.loadImage(post.head_img, holder.img_icon);
				fetcher.setImageSize(ConvertUtil.dip2px(PostInfoActivity.this, 320));
				return convertView;
			}
		});
		// Tapping a comment pre-fills the reply box with "@nickname:" and puts the cursor at the
		// end. This needs add_subject_comment, and the @ prefix is stripped again in face().
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// As with the long press, a negative id (such as the header row) does nothing.
				if (id >= 0 && permissionModel.add_subject_comment) {
					faceModel=commentList.get((int)id);
					message.setText("@"+faceModel.nickname+":");
					message.setSelection(message.getText().toString().trim().length());
					faceLin.setVisibility(View.VISIBLE);
				}
			}
		});
		// Each long press builds a new action popup and remembers the comment's author and id. The
		// labels depend on role_id: the host gets three buttons (kick, mute, delete). Others call
		// xianshi(1) and get a single button: report for non-members, and for members either
		// delete (own comment) or report.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (id >= 0) {
					Post comment = commentList.get((int) id);
					actionWindow = new SelectActionPopupWindow(PostInfoActivity.this, actionSelectOnClick);
					action_id = comment.user_id;
					comment_id = comment.id;

					// 举报
					if (role_id == ROLLNOTIN) {
						actionWindow.xianshi(1);
						actionWindow.setButtonName(1, reportText);
					}

					// 房主
					if (role_id == ROLLHOST) {
						actionWindow.setButtonName(1, kickText);
						actionWindow.setButtonName(2, muteText);
						actionWindow.setButtonName(3, deleteText);
					}
					// 普通成员
					if (role_id == ROLLIN) {
						actionWindow.xianshi(1);
						// A member may delete only their own comment, found by comparing its
						// user_id with the logged-in user's id.
						if (comment.user_id == TianNvApplication.getInstance().userInfo.getUserId()) {
							actionWindow.setButtonName(1, deleteText);
						} else {
							actionWindow.setButtonName(1, reportText);
						}
					}

					actionWindow.showAtLocation(findViewById(R.id.linear_main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				// Consumed, so releasing the press does not also fire the item click.
				return true;
			}
		});
	}

	public void initDataAfterInitPost() {

		// top and liked are numeric strings from the server. Values equal to 1 show the pinned
		// marker and the filled like icon.
		if (Integer.parseInt(post.top) == 1) {
			img_top.setVisibility(View.VISIBLE);
		} else {
			img_top.setVisibility(View.GONE);
		}

		if (post != null) {
			if (Integer.parseInt(post.liked) == 1) {
				img_like.setBackgroundResource(R.drawable.detail_c);
			} else {
				img_like.setBackgroundResource(R.drawable.detail_like);
			}
		}
		// Fills the header once the flags above are set. getPostInfoHandler calls this only after
		// post has been replaced by the server copy.
		setPostValue();

	}

	/**
	 * Stops the pull-refresh indicator. The failure paths of the detail request call it so the
	 * spinner does not stay visible.
	 */
	public void refreshListView() {
		if (listView != null) {
			listView.stopRefresh();
		}
	}

	JsonHttpResponseHandler getPostInfoHandler = new JsonHttpResponseHandler() {
		// Handles the detail response. Success replaces post, copies subject_id back into it,
		// takes role_id and the permissions from data.auth, refreshes the header and loads the
		// first comments with a page size of 10. A failed result or any exception during parsing
		// shows a message or logs, then stops the refresh.
		public void onSuccess(int statusCode, org.json.JSONObject response) {
			GroupInfoManager.getInstance().closeDialog();
			ResultModel model = GroupInfoManager.getInstance().getResult(response);
			try {
				Log.i("zhi 获取帖子详情", response.toString());
				if (model.getResult()) {// 判断code是成功还是失败
					post = GroupInfoManager.getInstance().getPostInfo(response);
					// Restores the id this screen was opened with, so like, share and the posting
					// screens send the same subject_id that onRefresh and onLoadMore use.
					post.subject_id=subject_id;
					role_id = post.role_id;
					// 获取权限

					permissionModel = GroupInfoManager.getInstance().getPermissionModel(
							response.getJSONObject("data").getJSONObject("auth"));
					initDataAfterInitPost();
					listView.updateData(post.lists, 10);
					listView.removeFooterNoneView();
				} else {// 操作失败提示
					ToastUtil.showShotToast(model.msg);
					refreshListView();
				}
			} catch (Exception e) {
				e.printStackTrace();
				refreshListView();
			}
		};

		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
			refreshListView();
		};

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
			refreshListView();
		};

		public void onFailure(Throwable e, org.json.JSONArray errorResponse) {
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
			refreshListView();
		};
	};

	// 点赞
	JsonHttpResponseHandler setZanHandler = new JsonHttpResponseHandler() {
		// Only code 1000 with a "data" field counts as a successful like. The counter is
		// incremented from its current text, so "5" becomes "6". A missing or malformed score
		// object only skips the points toast and still marks the post liked and sets zanFlag.
		public void onSuccess(int statusCode, org.json.JSONObject response) {

			GroupInfoManager.getInstance().closeDialog();
			try {
				if (response.has("code")) { // code存在
					if (response.getInt("code") == 1000) {
						if (response.has("data")) {
							t_like.setText((Integer.parseInt(t_like.getText().toString()) + 1) + "");
							try {
								JSONObject jsonObject=response.getJSONObject("data").getJSONObject("score");
								if(jsonObject.getInt("type")==0)
									ToastUtil.showShotToast("成功点赞,增加积分"+jsonObject.getString("exchange"));
								else 
									ToastUtil.showShotToast("扣除积分"+jsonObject.getString("exchange"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							post.liked = "1";
							img_like.setBackgroundResource(R.drawable.detail_c);
							actionZan = true;
							// zanFlag is returned to the caller on leaving so it can tell a
							// like happened.
							zanFlag = true;
						} else {
							Toast.makeText(getApplicationContext(), "点赞失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs after the try block, so actionZan is re-enabled even when the code is not 1000
			// or parsing throws.
			actionZan = true;
		};

		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
			actionZan = true;
		};

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
			actionZan = true;
		};

		public void onFailure(Throwable e, org.json.JSONArray errorResponse) {
			Toast.makeText(getApplicationContext(), "点赞失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
			actionZan = true;
		};
	};

	JsonHttpResponseHandler setNoZanHandler = new JsonHttpResponseHandler() {
		// Unlike succeeds only for code 1000 with a boolean data of true. The counter then drops
		// by one, liked goes back to "0" and zanFlag is cleared, so finish() stops reporting a
		// like unless a comment change also sets the flag.
		public void onSuccess(int statusCode, org.json.JSONObject response) {
			GroupInfoManager.getInstance().closeDialog();
			try {
				if (response.has("code")) { // code存在
					if (response.getInt("code") == 1000) {
						if (response.getBoolean("data")) {
							t_like.setText((Integer.parseInt(t_like.getText().toString()) - 1) + "");
							Toast.makeText(getApplicationContext(), "取消赞成功", Toast.LENGTH_SHORT).show();
							post.liked = "0";
							zanFlag = false;
							img_like.setBackgroundResource(R.drawable.detail_like);
							actionZan = true;
						} else {
							Toast.makeText(getApplicationContext(), "取消赞失败",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "取消赞失败", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Re-enables the like button on every success path, including a refused unlike or a
			// parse error.
			actionZan = true;
		};

		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "取消赞失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
			actionZan = true;
		};

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "取消赞失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
			actionZan = true;
		};

		public void onFailure(Throwable e, org.json.JSONArray errorResponse) {
			Toast.makeText(getApplicationContext(), "取消赞失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();

			actionZan = true;
		};
	};

	// 处理的回调
	JsonHttpResponseHandler actionHandler = new JsonHttpResponseHandler() {
		// Shared result handler for kick, mute and delete. On code 1000 it shows the points change
		// when data.score is present, then starts a full refresh so the list reflects the change.
		// Other codes show the server's msg.
		public void onSuccess(int statusCode, org.json.JSONObject response) {
			GroupInfoManager.getInstance().closeDialog();
			try {
				if (response.has("code")) { // code存在
					Log.i("操作", response.toString());
					if (response.getInt("code") == 1000) {
						try {
							JSONObject jsonObject=response.getJSONObject("data").getJSONObject("score");
							if(jsonObject.getInt("type")==0)
								ToastUtil.showShotToast("操作成功,增加积分"+jsonObject.getString("exchange"));
							else 
								ToastUtil.showShotToast("操作成功,扣除积分"+jsonObject.getString("exchange"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listView.startRefresh();
					} else {
						String msg = response.getString("msg");
						Toast.makeText(getApplicationContext(), "操作失败，" + msg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "操作失败，" + e, Toast.LENGTH_SHORT).show();
			}
		};

		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
		};

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
		};

		public void onFailure(Throwable e, org.json.JSONArray errorResponse) {
			Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
			GroupInfoManager.getInstance().closeDialog();
		};
	};

	// 转发成功回调
	JsonHttpResponseHandler setShareHandler = new JsonHttpResponseHandler() {
		// Called after a share is reported to the server. Code 1000 increments the share counter
		// from its current text; failures only close the dialog.
		public void onSuccess(int statusCode, org.json.JSONObject response) {
			GroupInfoManager.getInstance().closeDialog();
			try {
				if (response.has("code")) { // code存在
					if (response.getInt("code") == 1000) {
						t_share.setText((Integer.parseInt(t_share.getText().toString()) + 1) + "");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

		public void onFailure(Throwable error, java.lang.String content) {
			GroupInfoManager.getInstance().closeDialog();
		};

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			GroupInfoManager.getInstance().closeDialog();
		};

		public void onFailure(Throwable e, org.json.JSONArray errorResponse) {
			GroupInfoManager.getInstance().closeDialog();
		};
	};
	/**
	 * Result of the @ reply sent by face(). A success toast or the server message is shown, and
	 * the reply box is neither cleared nor hidden here.
	 */
	JsonHttpResponseHandler faceHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject object) {
			manager.closeDialog();
			ResultModel model = manager.getResult(object);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("@某人", object.toString());
			}
			if (model.getResult()) {
				ToastUtil.showLongToast("@成功");
			} else {
				ToastUtil.showLongToast(model.msg);
			}
		};

		public void onFailure(Throwable error, java.lang.String content) {
			GroupInfoManager.getInstance().closeDialog();
		};

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			GroupInfoManager.getInstance().closeDialog();
		};

		public void onFailure(Throwable e, org.json.JSONArray errorResponse) {
			GroupInfoManager.getInstance().closeDialog();
		};
	};

	/**
	 * Only message what 3, the web share result, is handled. When its bundle has isSuccess true,
	 * the share is reported with the returned type, and setShareHandler updates the count.
	 */
	class ShareHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 3: // 网页分享结果
				Bundle bundleWeb = msg.getData();
				if (bundleWeb != null) {
					boolean web = bundleWeb.getBoolean("isSuccess");
					int type = bundleWeb.getInt("type");
					if (web == true) { // 分享成功
						GroupInfoManager.getInstance().share(PostInfoActivity.this, post.subject_id,
								type, setShareHandler);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * True when no like or unlike request is pending. The like button clears it, and the like
	 * handlers set it back.
	 */
	private boolean actionZan = true;

	/**
	 * Dismisses the popup and turns the button id into a 1-based index for doAction, matching the
	 * order in which the long-press handler labelled the buttons.
	 */
	private View.OnClickListener actionSelectOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			actionWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_1:
				doAction(1);
				break;
			case R.id.btn_2:
				doAction(2);
				break;
			case R.id.btn_3:
				doAction(3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dispatches on the same role_id used to build the popup. For the host, index 1, 2 and 3 mean
	 * kick, mute and delete. For a member the action is read from button 1's label, since that
	 * button may say either delete or report.
	 */
	public void doAction(int type) {
		// 房主
		if (role_id == ROLLHOST) {
			if (type == 1) {
				tichu();
			} else if (type == 2) {
				jinyan();
			} else if (type == 3) {
				shanchu();
			}
		} else if (role_id == ROLLNOTIN) {
			jubao();
		} else if (role_id == ROLLIN) {
			String buttonName = actionWindow.getBtn1().getText().toString();
			if (buttonName.equals(deleteText)) {
				shanchu();
			} else {
				jubao();
			}
		}
	}

	/**
	 * Sends the selected comment's id, the current user's id and the comment author's id
	 * (action_id). The result goes to actionHandler, as it does for jinyan and shanchu.
	 */
	public void tichu() {
		GroupInfoManager.getInstance().tichu(PostInfoActivity.this, comment_id,
				TianNvApplication.getInstance().userInfo.getUserId(), action_id, actionHandler);
	}

	public void jinyan() {
		GroupInfoManager.getInstance().jinyan(PostInfoActivity.this, comment_id,
				TianNvApplication.getInstance().userInfo.getUserId(), action_id, actionHandler);
	}

	/**
	 * Deletes by comment_id with the current user's id; unlike kick and mute, no target user id is
	 * passed.
	 */
	public void shanchu() {
		GroupInfoManager.getInstance().deleteComment(PostInfoActivity.this, comment_id,
				TianNvApplication.getInstance().userInfo.getUserId(), actionHandler);
	}

	public void jubao() {
		Toast.makeText(getApplicationContext(), "举报", Toast.LENGTH_SHORT).show();
	}

	SelectPicPopupWindow menuWindow;

	/**
	 * Builds the reply-type popup shown by showPopUp. It is focusable and closes on outside
	 * touches, and a translucent background drawable is set. Each option dismisses the popup
	 * before starting its screen.
	 */
	public void initPopup() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View popLayout = layoutInflater.inflate(R.layout.popup_comment, null);
		linear_pop = (LinearLayout) popLayout.findViewById(R.id.linear_pop);
		linear_fatie = (LinearLayout) popLayout.findViewById(R.id.linear_fatie);
		linear_tushuo = (LinearLayout) popLayout.findViewById(R.id.linear_tushuo);
		linear_duanpian = (LinearLayout) popLayout.findViewById(R.id.linear_duanpian);

		postWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		postWindow.setFocusable(true);
		postWindow.setOutsideTouchable(true);
		postWindow.update();
		postWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

		// Opens the text posting screen with status 2 and this post's subject_id. Request code 1;
		// a result code of 12 makes onActivityResult reload the list.
		linear_fatie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postWindow.dismiss();
				Intent intent = new Intent();
				// 需要跳转到的Activity
				intent.setClass(PostInfoActivity.this, PostActivity.class);
				intent.putExtra("status", 2);
				intent.putExtra("subject_id", post.subject_id);
				startActivityForResult(intent, 1);

			}
		});

		linear_tushuo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postWindow.dismiss();
				menuWindow = new SelectPicPopupWindow(PostInfoActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation(findViewById(R.id.linear_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

		// Opens the short-video screen the same way, with request code 2.
		linear_duanpian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				postWindow.dismiss();
				Intent intent = new Intent();
				// 需要跳转到的Activity
				intent.setClass(PostInfoActivity.this, ShortFilmActivity.class);
				intent.putExtra("status", 2);
				intent.putExtra("subject_id", post.subject_id);
				startActivityForResult(intent, 2);
			}
		});
		// Touches on the dimmed area above linear_pop close the popup on finger-up. Every touch is
		// consumed, so the touch does not pass to other views.
		popLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = popLayout.findViewById(R.id.linear_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						postWindow.dismiss();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Handles the take-photo and pick-photo choices of the picture menu. Both open
	 * PictureSayActivity with "take" or "pick", status 2, this subject_id and request code 3,
	 * after calling setFirst(true).
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent takeIntent = new Intent();
				takeIntent.setClass(PostInfoActivity.this, PictureSayActivity.class);
				takeIntent.putExtra("state", "take");
				takeIntent.putExtra("status", 2);
				takeIntent.putExtra("subject_id", post.subject_id);
				PictureSayActivity.setFirst(true);
				startActivityForResult(takeIntent, 3);
				break;
			case R.id.btn_pick_photo:
				Intent pickIntent = new Intent();
				pickIntent.setClass(PostInfoActivity.this, PictureSayActivity.class);
				pickIntent.putExtra("state", "pick");
				pickIntent.putExtra("status", 2);
				pickIntent.putExtra("subject_id", post.subject_id);
				PictureSayActivity.setFirst(true);
				startActivityForResult(pickIntent, 3);
				break;
			default:
				break;
			}
		}
	};

	private void showPopUp() {
		// Positions the popup with a y offset of the screen height minus 110dp, together with
		// bottom gravity on linear_main.
		postWindow.showAtLocation(findViewById(R.id.linear_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				TianNvApplication.getInstance().screenHeight - ConvertUtil.dip2px(this, 110));
	}

	/**
	 * Fills the header from post. The like, share and comment counts are written as plain numbers,
	 * because the like and share handlers later parse these texts to add or subtract one.
	 */
	public void setPostValue() {
		t_title_name.setText(post.nickname);
		t_like.setText(post.like_num + "");
		t_share.setText(post.share_num + "");
		t_comment_num.setText(post.comment_num + "");

		long create_tiem = post.created_time;
		String timeStr = create_tiem + "";
		// Same 13-digit padding as the comment rows. Here there is no zero check, so 0 becomes
		// thirteen zeros and is shown as the epoch date.
		if (timeStr.length() != 13) {
			int lenParam = 13 - timeStr.length();
			StringBuffer sb = new StringBuffer();
			sb.append(timeStr);
			for (int i = 0; i < lenParam; i++) {
				sb.append("0");
			}
			long timeLongValue = Long.parseLong(sb.toString());
			t_title_date.setText(StringUtil.getDateString(new Date(timeLongValue)));
		} else {
			t_title_date.setText(StringUtil.getDateString(new Date(create_tiem)));
		}

		fetcher.setImageSize(ConvertUtil.dip2px(this, 60));
		fetcher.loadImage(post.head_img, head_img);
		if (post.type == 1) { // 文本或图文
			linear_text.setVisibility(View.VISIBLE);
			linear_picture.setVisibility(View.GONE);
			linear_video.setVisibility(View.GONE);
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, post.content);
			sunGood.setVisibility(View.GONE);
			// Goods linked to a text post come in two kinds. A goods with is_pic "1" fills
			// sunGood; because that single view is reused, the last such goods in the list is the
			// one shown. Other goods turn each literal occurrence of their word in the content
			// into a clickable link.
			for (final SubjectGood goods : post.goodList) {
				if ("1".equals(goods.is_pic)) {
					// 带图商品
					int l=(int) (listView.getWidth()*0.8);
					// The goods picture is a square 80% of the list's current width, for example
					// 576px on a 720px-wide list.
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(l,l);
					sunGood.setVisibility(View.VISIBLE);
					sunGood.setLayoutParams(params);
					fetcher.setImageSize(TianNvApplication.getInstance().screenHeight);
					fetcher.loadImage(goods.img_url, sunGood);
					sunGood.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("productId", Integer.valueOf(goods.id));
							intent.setClass(PostInfoActivity.this, GoodsDetailActivity.class);
							startActivity(intent);

						}
					});
				} else {// 不带图
					// Pattern.quote makes the goods word match literally, so characters such as
					// "." or "+" in it are not regex syntax. Every match gets its own span.
					Pattern p = Pattern.compile(Pattern.quote(goods.word));
					Matcher m = p.matcher(post.content);
					while (m.find()) {
						int start = m.start();
						int end = m.end();
						MyClickSpan clickSpan = new MyClickSpan(goods.word, goods);
						spannableString.setSpan(clickSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			}

			t_comment.setText(spannableString);
			// LinkMovementMethod is what lets taps reach the MyClickSpan links inside t_comment.
			t_comment.setMovementMethod(LinkMovementMethod.getInstance());

			// Cleared before adding, so a reload does not stack a second image strip under the
			// first.
			linear_imglist.removeAllViews();
			if (post.img.length() > 0) {
				ShowPictureView imgView = new ShowPictureView(this, null, post.img_list, post.img, fetcher);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				linear_imglist.addView(imgView, params);
			
			}
		} else if (post.type == 2) { // 图说
			linear_text.setVisibility(View.GONE);
			linear_picture.setVisibility(View.VISIBLE);
			linear_video.setVisibility(View.GONE);
			final String pictureSayImg = post.img;
			// An empty or null img skips the load, so whatever image the view already holds stays
			// in place.
			if (pictureSayImg != null && pictureSayImg.length() > 0) {
				fetcher.setImageSize(ConvertUtil.dip2px(this, 320));
				fetcher.loadImage(pictureSayImg, img_picture);
			}
			img_picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PostInfoActivity.this, ShowImageActivity.class);
					intent.putExtra("url", pictureSayImg);
					startActivity(intent);
				}
			});
			// The header voice button plays the post's own radio file, the same way the comment
			// rows do.
			b_voice.setOnClickListener(new SoundPlayerListener(b_voice, this, post.radio, post.filetime));
		} else if (post.type == 3) { // 短片
			linear_text.setVisibility(View.GONE);
			linear_picture.setVisibility(View.GONE);
			linear_video.setVisibility(View.VISIBLE);
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, post.content);
			t_video.setText(spannableString);
			final String videoImg = post.img;
			if (videoImg != null && videoImg.length() > 0) {
				fetcher.setImageSize(ConvertUtil.dip2px(this, 320));
				fetcher.loadImage(videoImg, img_video);
			}

			b_video_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PostInfoActivity.this,VideoViewBuffer.class);
					intent.putExtra("path", post.video);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * The title is set only when a circle_name extra was supplied. The back button goes through
	 * finish(), so it also returns the like and comment flags.
	 */
	private void initTitleView() {
		if (circle_name != null) {
			setTitleText(circle_name);
		}
		setTitleLeftButton("", R.drawable.f_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Reported back through finish(). zanFlag follows the last like or unlike result, and
	 * commentFlag is set after a reply screen returns code 12.
	 */
	boolean zanFlag;
	boolean commentFlag;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code 12 comes back from the posting screens and triggers a reload. commentFlag
		// tells the caller on leaving that comments changed.
		if (12 == resultCode) {// 当从发帖页面返回后刷新列表
			listView.startRefresh();
			commentFlag = true;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void saveTemp(Bundle bundle) {

	}

	@Override
	protected void resumeTemp(Bundle bundle) {

	}

	/**
	 * Reloads the post together with its first comments. The response goes to getPostInfoHandler,
	 * which replaces post, role_id and permissionModel.
	 */
	@Override
	public void onRefresh() {
		GroupInfoManager.getInstance().getGroupInfo(PostInfoActivity.this, subject_id,
				TianNvApplication.getInstance().userInfo.getUserId(), getPostInfoHandler,
				false);
	}

	@Override
	public void onLoadMore() {
		// Paging uses the loaded count as the offset with pages of 10. More is requested only when
		// the count is a non-zero multiple of 10: 20 asks for offset 20, while 15 or 0 disables
		// the footer because the last page was short or empty.
		int commentSize = commentList.size();
		if (commentSize >= 10 && commentSize % 10 == 0) {
			GroupInfoManager.getInstance().getCommentList(PostInfoActivity.this,
					TianNvApplication.getInstance().userInfo.getUserId(), subject_id, commentList.size(),
					10, getCommentsHandler, false);
		} else {
			// 没有更多数据，不显示上拉加载。
			listView.setFooterEnabled(false);
		}
	}

	JsonHttpResponseHandler getCommentsHandler = new JsonHttpResponseHandler() {
		// Stops the load-more indicator first, whatever the outcome. On success the new comments
		// from data.list are appended to commentList, and the whole list is handed back to the
		// view.
		public void onSuccess(int statusCode, org.json.JSONObject response) {
			GroupInfoManager.getInstance().closeDialog();
			loadListView();
			ResultModel model = GroupInfoManager.getInstance().getResult(response);
			try {
				if (model.getResult()) {// 判断code是成功还是失败
					Log.i("获取更多帖子详情", response.toString());

					commentList.addAll(GroupInfoManager.getInstance().getPostInfos(
							response.getJSONObject("data").getJSONArray("list")));
					listView.updateData(commentList, 100);
				} else {// 保存失败提示
					ToastUtil.showShotToast(model.msg);
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		};

		public void onFailure(Throwable error, String content) {
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			loadListView();
		};

		public void onFailure(Throwable e, org.json.JSONObject errorResponse) {
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			loadListView();
		};

		public void onFailure(Throwable e, org.json.JSONArray errorResponse) {
			Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			loadListView();
		};
	};

	public void loadListView() {
		if (listView != null) {
			listView.stopLoadMore();
		}
	}

	/**
	 * Always returns result code 12 with both flags and their OR as "flag". For example, a like
	 * alone gives zanFlag true, commentFlag false and flag true.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("zanFlag", zanFlag);
		intent.putExtra("commentFlag", commentFlag);
		intent.putExtra("flag", zanFlag || commentFlag);
		setResult(12, intent);
		super.finish();
	}

	/**
	 * 染色标签监听
	 */
	private class MyClickSpan extends ClickableSpan {
		String text;
		SubjectGood good;

		/**
		 * Link over one occurrence of a goods word in the post text. It is drawn in the link
		 * colour without an underline, and a tap opens that goods' detail page using goods_id
		 * parsed as an Integer.
		 */
		public MyClickSpan(String word, SubjectGood goods) {
			this.text = word;
			this.good = goods;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);

		}

		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.putExtra("productId", Integer.valueOf(good.goods_id));
			intent.setClass(PostInfoActivity.this, GoodsDetailActivity.class);
			startActivity(intent);
		}
	}

}
