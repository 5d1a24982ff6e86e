/*
 * Builds the post-page requests to Circle/ endpoints, sends them through BaseManager.post and maps
 * replies to Post and PermissionModel with Gson. The detail and comment-list calls let the caller
 * choose whether the loading dialog shows; the like, share and moderation calls always show it.
 */
package com.brarotec.toplife.logic;

import android.app.Activity;

import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.model.PermissionModel;
import com.brarotec.toplife.model.Post;
import com.brarotec.toplife.util.http.model.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A post's detail page: the post, its comments, likes, shares and moderation. */
public class GroupInfoManager extends BaseManager {
	private static GroupInfoManager instance;

	private GroupInfoManager() {
	}

	public static GroupInfoManager getInstance() {
		if (instance == null) {
			instance = new GroupInfoManager();
		}
		return instance;
	}

	/**
	 * Paging is fixed at start 0, limit 10; getCommentList is the call that takes start and limit
	 * as arguments.
	 */
	public void getGroupInfo(Activity act, int subjectId, int userId,
			JsonHttpResponseHandler handler, boolean showDialog) {
		post(act, json("subject_id", subjectId, "user_id", userId, "start", 0,
				"limit", 10), "Circle/getSubjectInfo", "帖子详情", handler, showDialog);
	}

	/**
	 * Takes userId before subjectId, the reverse of getGroupInfo and zan, so check argument order
	 * at call sites.
	 */
	public void getCommentList(Activity act, int userId, int subjectId,
			int start, int limit, JsonHttpResponseHandler handler,
			boolean showDialog) {
		post(act, json("user_id", userId, "subject_id", subjectId, "start",
				start, "limit", limit), "Circle/getSubjectCommentList", "评论列表",
				handler, showDialog);
	}

	public void zan(Activity act, int subjectId, int userId,
			JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId, "subject_id", subjectId),
				"Circle/addSubjectLike", "赞帖子", handler, true);
	}

	public void noZan(Activity act, int subjectId, int userId,
			JsonHttpResponseHandler handler) {
		post(act, json("user_id", userId, "subject_id", subjectId),
				"Circle/cancelSubjectLike", "取消赞帖子", handler, true);
	}

	public void share(Activity act, int subjectId, int type,
			JsonHttpResponseHandler handler) {
		// The sharer is always the signed-in user read from the application, not a parameter.
		post(act, json("user_id", TianNvApplication.getInstance().userInfo
				.getUserId(), "subject_id", subjectId, "type", type),
				"Circle/addShareSubject", "分享", handler, true);
	}

	public void tichu(Activity act, int commentId, int userId,
			int actionUserId, JsonHttpResponseHandler handler) {
		// comment_id, user_id and action_user_id are passed through as given; jinyan sends the
		// same three fields to the mute endpoint.
		post(act, json("comment_id", commentId, "user_id", userId,
				"action_user_id", actionUserId), "Circle/kickMember", "踢出",
				handler, true);
	}

	public void jinyan(Activity act, int commentId, int userId,
			int actionUserId, JsonHttpResponseHandler handler) {
		post(act, json("comment_id", commentId, "user_id", userId,
				"action_user_id", actionUserId), "Circle/muteMember", "禁言",
				handler, true);
	}

	public void deleteComment(Activity act, int commentId, int userId,
			JsonHttpResponseHandler handler) {
		post(act, json("comment_id", commentId, "user_id", userId),
				"Circle/deleteSubjectComment", "删除评论", handler, true);
	}

	/**
	 * Null when the reply has no data object.
	 */
	public Post getPostInfo(JSONObject response) {
		return fromJson(response.optJSONObject("data"), Post.class);
	}

	/**
	 * An empty list when array is null.
	 */
	public List<Post> getPostInfos(JSONArray array) {
		return fromJson(array, Post.class);
	}

	/**
	 * Null when auth is null.
	 */
	public PermissionModel getPermissionModel(JSONObject auth) {
		return fromJson(auth, PermissionModel.class);
	}
}
