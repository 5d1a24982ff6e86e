/*
 * Renders posts as comment rows and picks one of three layouts per post. Type 1 shows text with
 * emoji and an image strip. Type 2 shows a picture preview with a voice button. Type 3 shows a
 * video preview whose play button opens a web screen. Every row also gets the nickname, a
 * formatted date and the avatar. All images go through one ImageFetcher sized to the screen and
 * tied to the cache found or created under "http". Rows are recycled through the ViewHolder in
 * each view's tag, so each bind resets what it shows.
 */
package com.brarotec.toplife.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarotec.toplife.R;
import com.brarotec.toplife.TianNvApplication;
import com.brarotec.toplife.activity.BaseActivity;
import com.brarotec.toplife.activity.html5.Html5Activity;
import com.brarotec.toplife.model.Post;
import com.brarotec.toplife.util.FaceConversionUtil;
import com.brarotec.toplife.util.StringUtil;
import com.brarotec.toplife.util.bitmapfun.ImageCache;
import com.brarotec.toplife.util.bitmapfun.ImageFetcher;
import com.brarotec.toplife.util.sound.SoundPlayerListener;
import com.brarotec.toplife.view.RoundImageView;
import com.brarotec.toplife.view.ShowPictureView;

import java.util.Date;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    List<Post> postList;
    /**
     * Static, so constructing another adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    private BaseActivity activity;
    private ImageFetcher fetcher;


    public CommentAdapter(List<Post> commentList, BaseActivity activity) {
        this.activity = activity;
        this.postList = commentList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int screenWidth = TianNvApplication.getInstance().screenWidth;
        int screenHeight = TianNvApplication.getInstance().screenHeight;
        fetcher = new ImageFetcher(activity, screenWidth, screenHeight);
        ImageCache cache = ImageCache.findOrCreateCache(activity,
                "http");
        fetcher.setImageCache(cache);
    }

    @Override
    public int getCount() {
        return postList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating and the view lookups happen only for a new row, after which the holder
            // travels in the view's tag.
            convertView = inflater.inflate(R.layout.list_comment, null);
            //  文本内容
            holder.t_text = (TextView) convertView.findViewById(R.id.t_text);
            holder.t_name = (TextView) convertView.findViewById(R.id.t_name);
            holder.t_comment = (TextView) convertView.findViewById(R.id.t_comment);
            holder.linear_imglist = (LinearLayout) convertView.findViewById(R.id.linear_imglist);
            holder.t_date = (TextView) convertView.findViewById(R.id.t_date);
            holder.linear_text = (LinearLayout) convertView.findViewById(R.id.linear_text);
            //  图集
            holder.linear_picture = (RelativeLayout) convertView.findViewById(R.id.linear_picture);
            //  视频
            holder.linear_video = (LinearLayout) convertView.findViewById(R.id.linear_video);
            //  视频文本内容
            holder.t_video = (TextView) convertView.findViewById(R.id.t_video);
            //  图集预览图
            holder.img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
            //  视频预览图
            holder.img_video = (ImageView) convertView.findViewById(R.id.img_video);
            //  播放按钮
            holder.b_play = (Button) convertView.findViewById(R.id.b_play);
            //  头像
            holder.img_icon = (RoundImageView) convertView.findViewById(R.id.img_icon);
            //  语音播放按钮
            holder.b_voice = (Button) convertView.findViewById(R.id.b_voice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Post post = postList.get(position);
        holder.t_name.setText(post.nickname);
        // A created_time of 0 means no time, and the date text is then cleared.
        if (post.created_time != 0) {
            // 时间戳不足13位时补零成毫秒
            String timeStr = post.created_time + "";
            // A 10-digit value such as 1500000000 gets three zeros appended, giving 1500000000000,
            // which is then read as milliseconds. A value longer than 13 digits makes lenParam
            // negative, so nothing is appended and the value is used unchanged.
            if (timeStr.length() != 13) {
                int lenParam = 13 - timeStr.length();
                StringBuffer result = new StringBuffer();
                result.append(timeStr);
                for (int i = 0; i < lenParam; i++) {
                    result.append("0");
                }
                long timeLongValue = Long.parseLong(result.toString());
                holder.t_date.setText(StringUtil.getDateString(new Date(timeLongValue)));
            } else {
                // A value of exactly 13 digits is used directly as milliseconds.
                holder.t_date.setText(StringUtil.getDateString(new Date(post.created_time)));
            }
        } else {
            holder.t_date.setText("");
        }
        // 判断帖子类型，根据类型显示相应布局
        // 文字类型
        if (post.type == 1) {
            // Each type branch sets all three section visibilities, because a recycled row may
            // have shown a post of another type.
            holder.linear_text.setVisibility(View.VISIBLE);
            holder.linear_picture.setVisibility(View.GONE);
            holder.linear_video.setVisibility(View.GONE);
            // 传入的是正文内容
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .getExpressionString(activity, post.content);
            holder.t_comment.setText(spannableString);

            if (post.img != null) {
                if (post.img.length() > 0) {
                    // The strip is cleared before a new ShowPictureView is added, so pictures from
                    // the row's earlier post do not remain; with a null or empty img the strip is
                    // only cleared.
                    holder.linear_imglist.removeAllViews();
                    ShowPictureView imgView = new ShowPictureView(activity, null, post.img_list, post.img, fetcher);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    holder.linear_imglist.addView(imgView, params);
                } else {
                    holder.linear_imglist.removeAllViews();
                }
            } else {
                holder.linear_imglist.removeAllViews();
            }
            // 图集类型
        } else if (post.type == 2) {
            holder.linear_text.setVisibility(View.GONE);
            holder.linear_picture.setVisibility(View.VISIBLE);
            holder.linear_video.setVisibility(View.GONE);
            String pictureSayImg = post.img;
            // An empty img puts back the layout's picture, so a recycled row keeps no other preview.
            fetcher.loadImage(pictureSayImg, holder.img_picture);
            // A new listener carrying this post's radio and filetime is set on each bind,
            // replacing the one left from the row's earlier post.
            holder.b_voice.setOnClickListener(new SoundPlayerListener(holder.b_voice, activity, post.radio, post.filetime));
            // 视频类型
        } else if (post.type == 3) {
            SpannableString spannableString = FaceConversionUtil.getInstace()
                    .getExpressionString(activity, post.content);
            holder.t_video.setText(spannableString);
            holder.linear_text.setVisibility(View.GONE);
            holder.linear_picture.setVisibility(View.GONE);
            holder.linear_video.setVisibility(View.VISIBLE);
            // For video posts the preview address comes from img_list, not from img.
            final String videoImg = post.img_list;
            //  点击事件
            holder.b_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("page", "VIDEO");
                    intent.putExtra("videoUrl", post.video);
                    // 视频预览图不为空
                    if (videoImg != null && videoImg.length() > 0) {
                        intent.putExtra("vPicUrl", videoImg);
                    }
                    intent.setClass(activity, Html5Activity.class);
                    activity.startActivity(intent);
                }
            });
            if (videoImg != null) {
                if (videoImg.length() > 0) {
                    // A null or empty preview address starts no load.
                    fetcher.loadImage(videoImg, holder.img_video);
                }
            }
        }
        // 头像
        fetcher.loadImage(post.head_img, holder.img_icon);
        return convertView;
    }


    public static class ViewHolder {
        //  文本内容
        public TextView t_text;
        //  用户昵称
        public TextView t_name;
        //  正文内容（如果有文本内容的情况）
        public TextView t_comment;
        public TextView t_date;
        //  图片列表外层布局
        public LinearLayout linear_imglist;
        //  文本外层布局
        public LinearLayout linear_text;
        //  视频外层布局
        public LinearLayout linear_video;
        //  图集外层布局
        public RelativeLayout linear_picture;
        //  视频文本内容
        public TextView t_video;
        //  视频预览图片
        public ImageView img_video;
        //  播放按钮
        public Button b_play;
        //  语音播放
        public Button b_voice;
        //  用户头像
        public RoundImageView img_icon;
        //  图集预览图片
        public ImageView img_picture;
    }
}
