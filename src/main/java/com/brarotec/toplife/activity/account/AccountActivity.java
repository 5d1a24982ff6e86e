/*
 * Builds the personal account screen: a header with avatar, nickname, points and a daily check-in
 * label, plus entries that open other screens. initView binds the views and click listeners. Most
 * entries first check the shared user id; when it is 0 (a guest), they call LoginUtil.notLogin
 * instead of opening their target. initData fills the header from the application's shared
 * userInfo and sends requests for check-in state and VIP level, and onResume runs it again on each
 * resume and also requests the score. Each request has its own JsonHttpResponseHandler field,
 * which closes the dialog and then updates a view on success or shows a network-failure toast.
 */
package com.brarotec.toplife.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.group.ActivityList;
import com.brarotec.toplife.activity.group.PublishActivity;
import com.brarotec.toplife.activity.lan.TopicSetting;
import com.brarotec.toplife.activity.shop.OrderActivity;
import com.brarotec.toplife.logic.AccountManager;
import com.brarotec.toplife.logic.TopLifeManager;
import com.brarotec.toplife.logic.model.LoginInfo;
import com.brarotec.toplife.model.ResultModel;
import com.brarotec.toplife.util.LoginBackIng;
import com.brarotec.toplife.util.LoginUtil;
import com.brarotec.toplife.util.ToastUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;
import com.brarotec.toplife.view.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class AccountActivity extends BaseActivity {
	LoginBackIng backIng;

	/** image fetcher */
	private ImageFetcher fetcher;

	private RelativeLayout relative_information;

	/** imageView */
	private RoundImageView img_head;

	private LinearLayout b_talk;

	private LinearLayout b_message;

	private LinearLayout b_play;

	private LinearLayout b_order;

	private LinearLayout b_fun;

	private LinearLayout b_set;

	private LinearLayout b_public;

	private TextView t_name;

	private TextView t_mark;

	private TextView t_score;

	private TextView linear_mark;

	private LinearLayout jifen;

	private LinearLayout jiangpin;

	private LinearLayout b_vip;

	/** account information */
	private LoginInfo userInfo;

	@Override
	protected void initView() {
		addContent(R.layout.activity_account);
		setTitleText("我的");
		backIng = new LoginBackIng(this);
		img_head = (RoundImageView) findViewById(R.id.img_head);

		b_talk = (LinearLayout) findViewById(R.id.b_talk);
		b_talk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user id of 0 means nobody is logged in; the same guard is used on every entry
				// except settings.
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this, TopicSetting.class);
					startActivity(intent);
				}
			}
		});

		b_vip = (LinearLayout) findViewById(R.id.b_vip);
		b_vip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this, VipActivity.class);
					startActivity(intent);
				}
			}
		});

		b_play = (LinearLayout) findViewById(R.id.b_play);
		b_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this, ActivityList.class);
					intent.putExtra("flag", 1);
					startActivity(intent);
				}
			}
		});
		b_order = (LinearLayout) findViewById(R.id.b_order);
		b_order.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this, OrderActivity.class);
					startActivity(intent);
				}
			}
		});
		b_fun = (LinearLayout) findViewById(R.id.b_fun);
		b_fun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this, FunActivity.class);
					startActivity(intent);
				}
			}
		});
		// Settings opens without the login check, so guests can reach it too.
		b_set = (LinearLayout) findViewById(R.id.b_set);
		b_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		b_message = (LinearLayout) findViewById(R.id.b_message);
		b_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this, InfoActivity.class);
					startActivity(intent);
				}
			}
		});

		b_public = (LinearLayout) findViewById(R.id.b_public);
		// The publish entry is kept only when roleId equals "1" exactly; otherwise it is hidden
		// and never gets a listener. A null roleId also hides it, because equals is called on the
		// literal.
		if (!"1".equals(TianNvApplication.getInstance().userInfo.getRoleId())) {
			b_public.setVisibility(View.GONE);
		} else {
			b_public.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
						LoginUtil.notLogin(AccountActivity.this);
					} else {
						Intent intent = new Intent(AccountActivity.this,
								PublishActivity.class);
						startActivity(intent);
					}
				}
			});
		}

		relative_information = (RelativeLayout) findViewById(R.id.relative_information);
		relative_information.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this,
							InformationActivity.class);
					// Request code 1001 lets onActivityResult refresh the avatar and nickname when
					// the profile screen returns.
					startActivityForResult(intent, 1001);
				}
			}
		});

		jifen = (LinearLayout) findViewById(R.id.jifen);
		jifen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this, JifenActivity.class);
					startActivity(intent);
				}
			}
		});

		jiangpin = (LinearLayout) findViewById(R.id.jiangpin);
		jiangpin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this,
							JiangPinActivity.class);
					startActivity(intent);
				}
			}
		});

		t_mark = (TextView) findViewById(R.id.t_mark);
		t_score = (TextView) findViewById(R.id.t_score);
		t_name = (TextView) findViewById(R.id.t_name);
		// linear_mark is looked up with the same id as t_mark, so both fields refer to one
		// TextView: the check-in label also acts as the check-in button.
		linear_mark = (TextView) findViewById(R.id.t_mark);
	}

	@Override
	protected void initData() {
		String roleId = TianNvApplication.getInstance().userInfo.getRoleId();
		// Runs on each resume, hiding the publish entry again if roleId has become null or "0";
		// nothing here makes it visible once it is hidden.
		if (roleId == null
				|| TianNvApplication.getInstance().userInfo.getRoleId().equals(
						"0")) {
			b_public.setVisibility(View.GONE);
		}
		int screenWidth = TianNvApplication.screenWidth;
		int screenHeight = TianNvApplication.screenHeight;
		// A new ImageFetcher is created on every initData call, sized to the screen and backed by
		// the cache named "http".
		fetcher = new ImageFetcher(this, screenWidth, screenHeight);
		fetcher.setImageCache(ImageCache.findOrCreateCache(this, "http"));

		linear_mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the userInfo field, which is assigned below; the listener only runs on a
				// later click, so the field is set by then.
				if (userInfo.getUserId() == 0) {
					LoginUtil.notLogin(AccountActivity.this);
				} else {
					AccountManager.getInstance().mark(AccountActivity.this,
							TianNvApplication.getInstance().userInfo
									.getUserId(), markHandler);
				}

			}
		});

		userInfo = TianNvApplication.getInstance().userInfo;
		// Guests get the placeholder head image, the name 游客 and 0 points. Logged-in users get
		// their head image, nickname and score from userInfo.
		if (TianNvApplication.getInstance().userInfo.getUserId() == 0) {
			fetcher.setLoadingImage(R.drawable.no_login_head);
			t_name.setText("游客");
			t_score.setText("0 积分");
		} else {
			fetcher.loadImage(userInfo.getHeadImg(), img_head);
			t_name.setText(userInfo.getNickname());
			t_score.setText(String.valueOf(userInfo.getScore()) + " 积分");
		}

		// Only logged-in users ask the server for today's check-in state; guests keep the unsigned
		// label.
		if (TianNvApplication.getInstance().userInfo.getUserId() != 0) {
			AccountManager.getInstance().checkMark(this,
					TianNvApplication.getInstance().userInfo.getUserId(),
					checkMarkHandler);
		} else {
			t_mark.setText("每日签到");
		}
		// manager must be assigned before getVip, which sends through it, and before any reply,
		// because the handlers call manager.getResult.
		manager = TopLifeManager.getInstance();
		getVip();
	}

	/**
	 * Colours the vipL badge from data.level in a successful reply: level 0 gets one background
	 * and any other level gets the other. When the reply is not a success, the server's msg is
	 * shown instead.
	 */
	JsonHttpResponseHandler vip = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject resultJson) {
			TopLifeManager.getInstance().closeDialog();
			ResultModel resultModel = manager.getResult(resultJson);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("vip", resultJson.toString());
			}
			if (resultModel.getResult()) {
				try {
					TextView vipTV = (TextView) findViewById(R.id.vipL);
					// If data or level is missing, a JSONException is thrown and caught below, and
					// the badge keeps its current background.
					int level = resultJson.getJSONObject("data").getInt("level");
					if (level==0) {
						vipTV.setBackgroundResource(R.drawable.icon_37);
					}else {
						vipTV.setBackgroundResource(R.drawable.icon_38);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToastUtil.showLongToast(resultModel.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Posts user_id to User/getUserVip with the tag "vip", and the reply arrives in the vip
	 * handler. Returns the request body it built; a JSONException while building it skips the
	 * request.
	 */
	JSONObject getVip() {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", TianNvApplication.getInstance().userInfo
					.getUserId());
			
			manager.request1(this, json, "User/getUserVip", "vip",
					vip);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 1001, the avatar and nickname are reloaded from the shared userInfo whatever
		// resultCode is.
		if (1001 == requestCode) {
			fetcher.loadImage(userInfo.getHeadImg(), img_head);
			t_name.setText(userInfo.getNickname());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only code 1000 with data.marked changes the label: marked 1 means already checked in today,
	 * and any other value means not. If data or marked is missing, the label stays as it is. Other
	 * codes show the server's msg, and a reply without code is ignored.
	 */
	JsonHttpResponseHandler checkMarkHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			AccountManager.getInstance().closeDialog();
			manager.getResult(json);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("检查积分", json.toString());
			}
			try {
				if (json.has("code")) {
					if (json.getInt("code") == 1000) {
						if (json.has("data")) {
							JSONObject data = json.getJSONObject("data");
							if (data.has("marked")) {
								int marked = data.getInt("marked");
								if (marked == 1) {
									setMark();
								} else {
									setNoMark();
								}
							}
						}
					} else {
						Toast.makeText(getApplicationContext(),
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * On code 1000 the displayed score is raised by one in place rather than fetched again, and
	 * the day is then marked as checked in.
	 */
	JsonHttpResponseHandler markHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			AccountManager.getInstance().closeDialog();
			manager.getResult(json);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("签到", json.toString());
			}
			try {
				if (json.has("code")) {
					if (json.getInt("code") == 1000) {
						Toast.makeText(getApplicationContext(), "签到成功",
								Toast.LENGTH_SHORT).show();
						// the shown score may be "N 积分" or "N积分"
						String str = t_score.getText().toString()
								.replace("积分", "").trim();
						// Example: for "12 积分", the replace leaves "12 ", and trim gives "12", so
						// the label becomes "13积分". If the text holds no number, Integer.valueOf
						// throws, the catch below swallows it after the success toast, and setMark
						// is skipped.
						int x = Integer.valueOf(str);
						str = String.valueOf(x + 1);
						t_score.setText(str + "积分");
						setMark();

					} else {
						Toast.makeText(getApplicationContext(),
								json.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Writes the flag into userInfo as well as the label, so onResume can restore the label from
	 * the cached state without a request.
	 */
	public void setMark() {
		userInfo.setMarked(true, this);
		t_mark.setText("已签到");
	}

	/**
	 * Counterpart of setMark: clears the flag in userInfo and shows the unsigned label.
	 */
	public void setNoMark() {
		userInfo.setMarked(false, this);
		t_mark.setText("每日签到");
	}

	@Override
	protected void saveTemp(Bundle savedInstanceState) {

	}

	@Override
	protected void resumeTemp(Bundle savedInstanceState) {

	}

	TopLifeManager manager;
	/**
	 * A successful reply shows 0积分 when parseScore returns null, or else its value followed by 积分
	 * (with no space, unlike the "N 积分" format that initData uses). A reply that is not a success
	 * shows the server's msg.
	 */
	JsonHttpResponseHandler score = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject json) {
			AccountManager.getInstance().closeDialog();
			ResultModel result = manager.getResult(json);
			if (TianNvApplication.getInstance().isShowLog()) {
				Log.i("积分", json.toString());
			}
			if (result.getResult()) {
				if (manager.parseScore(json) == null) {
					t_score.setText("0积分");
				} else {
					t_score.setText(manager.parseScore(json) + "积分");
				}

			} else {
				ToastUtil.showLongToast(result.msg);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			AccountManager.getInstance().closeDialog();
			Toast.makeText(getApplicationContext(), "网络连接失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Requests User/userScore for the current user; when it answers, the score handler overwrites
	 * the points label.
	 */
	private JSONObject score() {
		JSONObject json = new JSONObject();
		try {
			json.put("user_id", TianNvApplication.getInstance().userInfo
					.getUserId());
			manager.request1(this, json, "User/userScore", "积分", score);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Rebuilds the header through initData on each resume, then sets the check-in label from the
	 * cached flag in userInfo. The checkMark reply that initData requested can overwrite that
	 * label later when it arrives.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		if (userInfo.isMarked()) {
			setMark();
		} else {
			setNoMark();
		}
		// Guests keep the 0 积分 that initData set; only logged-in users fetch their score from the
		// server.
		if (TianNvApplication.getInstance().userInfo.getUserId() != 0) {
			score();
		}
	}
}
