/*
 * Feeds a chat list view from a list of chat entities, and builds one recycled row per entry in
 * getView. The row shows a date separator for "time" entries. Otherwise it compares the sender's
 * client id with the logged-in account's id and picks a section: an account application card, your
 * own bubble, a notice or homework card, or another person's bubble. The helper methods do the
 * work of each section: parsing the bracketed application text, turning face codes into images,
 * sizing voice bubbles, loading images, and sending read receipts to the server when a card is
 * clicked. The list can be replaced through setList, and every voice row bound adds a player to
 * the application's shared playVoiceList.
 */
package jk.im.chat.adapter;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.util.EaDateUtil;
import com.gardenor.ptacjyp.common.view.image.round.RoundedImageView;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.entity.UserEntity;
import com.gardenor.ptacjyp.module.download.DownloadEntity;
import com.gardenor.ptacjyp.module.download.DownloadUtil;
import com.gardenor.ptacjyp.module.notice.NoticeDetialActivity;
import com.gardenor.ptacjyp.module.person.info.OtherPersionInfoActivity;
import com.gardenor.ptacjyp.module.work.WorkDetialActivity;
import com.gardenor.ptacjyp.perference.AccountPerference;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jk.im.chat.ShowBigImageActivity;
import jk.im.chat.entity.ChatEntity;
import jk.im.util.ChatConfig;
import jk.im.util.CommonUtils;
import jk.im.util.PlayVoiceLsr;

import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;
import net.duohuo.dhroid.net.cache.CachePolicy;
import net.duohuo.dhroid.util.DhUtil;
import net.duohuo.dhroid.util.FileUtil;
import net.duohuo.dhroid.util.ImageUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Keeps both a Context and an Activity: the Context inflates rows, opens assets and reads
 * resources, while the Activity starts screens, backs BitmapUtils and gives the screen width for
 * voice bubbles.
 */
public class ChatMsgAdapter extends BaseAdapter{
	
	/**
	 * Log tag for the parsed application fields and for the read-receipt responses.
	 */
	private final String TAG = "ChatMsgAdapter";
	private LayoutInflater mInflater; 
	private Context mContext;
	private Activity mActivity;
	private MyApplication myApplication;
	/**
	 * Its anclientid decides which side a message is drawn on, and its image path builds your own
	 * avatar URL.
	 */
	private AccountPerference mAccountPerference;
	/**
	 * The constructor and setList store the caller's list reference as given, so the adapter reads
	 * that same list on every redraw.
	 */
	private List< ChatEntity > mChatEntities;
		
	/**
	 * Used for the first image of notice and homework cards; bindValue fetches the same singleton
	 * again for avatars.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Placeholder options for notice and homework images (default_img).
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * Placeholder options for avatars (icon_person_head), also shown when the avatar URL is empty.
	 */
	private DisplayImageOptions headOptions;
	
	public ChatMsgAdapter( List< ChatEntity > mChatEntities,
			Context mContext,Activity mActivity,
			AccountPerference mAccountPerference,
			MyApplication myApplication){
		
		this.mChatEntities  = mChatEntities;
		this.mContext           = mContext;
		this.mAccountPerference = mAccountPerference;
		this.myApplication      = myApplication;
		this.mActivity          = mActivity;
		mInflater           = LayoutInflater.from( mContext );
		
		// Each option set shows one drawable while loading, for an empty URI and on failure,
		// caches in memory and on disk, and honours EXIF rotation.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading( R.drawable.default_img )
		.showImageForEmptyUri( R.drawable.default_img )
		.showImageOnFail( R.drawable.default_img )
		.cacheInMemory( true )
		.cacheOnDisk( true )
		.considerExifParams( true )
		.build();
		
		headOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading( R.drawable.icon_person_head )
		.showImageForEmptyUri( R.drawable.icon_person_head )
		.showImageOnFail( R.drawable.icon_person_head )
		.cacheInMemory( true )
		.cacheOnDisk( true )
		.considerExifParams( true )
		.build();
		
	}
	
	/**
	 * Swaps in a new backing list and redraws every visible row from it.
	 */
	public void setList(List<ChatEntity> mEntity) {
		this.mChatEntities= mEntity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Each entry is one row, "time" separators included.
		return mChatEntities.size();
	}

	@Override
	public Object getItem( int position ) {
		return mChatEntities.get( position );
	}

	@Override
	public long getItemId( int position ) {
		// The id is just the position, so ids are not stable across setList or inserts.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder holder = null;
		// Rows are recycled: the view lookups are done once and cached in the tag. Because a
		// recycled row keeps the visibility and listeners of the message it showed before, every
		// branch below sets each section's visibility itself.
		if ( convertView == null ) {
			convertView = mInflater.inflate( R.layout.item_chat_msg, null );
			holder = new ViewHolder();
			
			holder.mChatTimer           = (TextView) convertView.findViewById( R.id.tv_chat_timer );
			
			holder.mLlOtherMsg          = (RelativeLayout) convertView.findViewById(R.id.rl_chat_other_msg);
			holder.mOtherHeadPortrait   = (RoundedImageView) convertView.findViewById(R.id.iv_chat_other_head_portrait);
			holder.mOtherMsgImage       = (ImageView) convertView.findViewById( R.id.iv_chat_other_msg_image );
			holder.mOtherMsgTxt         = (TextView) convertView.findViewById( R.id.tv_chat_other_msg_txt);
			holder.mOtherMsgVoice       = (ImageView) convertView.findViewById( R.id.iv_chat_other_msg_voice );
			holder.mOtherMsgVoiceLength = (TextView) convertView.findViewById(R.id.iv_chat_other_msg_voice_length);
			holder.mOtherVoice          = (LinearLayout) convertView.findViewById(R.id.ll_chat_other_voice);
			holder.mOtherFile           = (LinearLayout) convertView.findViewById(R.id.ll_chat_other_file);
			holder.mOtherMsgFile        = (ImageView) convertView.findViewById(R.id.iv_chat_other_msg_file);
			holder.mOtherMsgFileName    = (TextView) convertView.findViewById( R.id.tv_chat_other_msg_filename );
			holder.mOtherMsgFileSize    = (TextView) convertView.findViewById( R.id.tv_chat_other_msg_filesize );
			
			holder.mLlMyMsg             = (RelativeLayout) convertView.findViewById(R.id.rl_chat_my_msg);
			holder.mMyHeadPortrait      = (RoundedImageView) convertView.findViewById(R.id.iv_chat_my_head_portrait);
			holder.mMyMsgImage          = (ImageView) convertView.findViewById( R.id.iv_chat_my_msg_image );
			holder.mMyMsgTxt            = (TextView) convertView.findViewById( R.id.tv_chat_my_msg_txt);
			holder.mMyMsgVoice          = (ImageView) convertView.findViewById( R.id.iv_chat_my_msg_voice );
			holder.mMyMsgVoiceLength    = (TextView) convertView.findViewById(R.id.iv_chat_my_msg_voice_length);
			holder.mMyVoice             = (LinearLayout) convertView.findViewById(R.id.ll_chat_my_voice);
			holder.mMyFile              = (LinearLayout) convertView.findViewById(R.id.ll_chat_my_file);
			holder.mMyMsgFile           = (ImageView) convertView.findViewById(R.id.iv_chat_my_msg_file);
			holder.mMyMsgFileName       = (TextView) convertView.findViewById( R.id.tv_chat_my_msg_filename );
			holder.mMyMsgFileSize       = (TextView) convertView.findViewById( R.id.tv_chat_my_msg_filesize );
			holder.mMyMsgSendPb         = (ProgressBar) convertView.findViewById(R.id.pb_my_msg_sent);
			holder.pb_my_msg_sent_error = (ImageView) convertView.findViewById(R.id.pb_my_msg_sent_error);
			
			holder.mRichMsg             = (LinearLayout) convertView.findViewById(R.id.ll_rich_message);
			holder.mRichImge            = (ImageView) convertView.findViewById( R.id.iv_rich_image );
			holder.mRichAbstract        = (TextView) convertView.findViewById( R.id.tv_rich_abstract);
			holder.mRichTimer           = (TextView) convertView.findViewById( R.id.tv_rich_timer);
			holder.mRichTitle           = (TextView) convertView.findViewById( R.id.tv_rich_title);
			
			holder.mApplyAccountMsg     = (LinearLayout) convertView.findViewById(R.id.ll_apply_account_content);
			holder.mApplyAccountState   = (TextView) convertView.findViewById(R.id.tv_apply_account_state);
			holder.mApplyAccountDate    = (TextView) convertView.findViewById( R.id.tv_apply_check_account_date );
			holder.mApplyAccountAbstract= (TextView) convertView.findViewById( R.id.tv_apply_check_account_abstract );
			
			convertView.setTag( holder );
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Captured as final so the click listeners below open the message this row was bound to.
		final ChatEntity chatEntity = mChatEntities.get( position );
		
		// A "time" entry is a separator row: only the timer is shown, and the method returns
		// before any sender logic runs.
		if( "time".equals( chatEntity.getType() ) ){
			holder.mChatTimer.setText( CommonUtils.timeFormat( chatEntity.getTime() ) );
			holder.mChatTimer.setVisibility( View.VISIBLE );
			holder.mLlOtherMsg.setVisibility( View.GONE );
			holder.mLlMyMsg.setVisibility( View.GONE );
			holder.mApplyAccountMsg.setVisibility( View.GONE );
			holder.mRichMsg.setVisibility( View.GONE );
			return convertView;
		} 
		// The timer is hidden for every non-time row at this point. Notice and homework rows show it again
		// further down.
		holder.mChatTimer.setVisibility( View.GONE );
		
		final String type         = chatEntity.getType();
		String myClientId         = mAccountPerference.anclientid;
		// When this equals the account's anclientid the message is drawn as your own; any other
		// value, even an empty one, goes to the other branch.
		final String chatAnClientId=  chatEntity.getFromClientId();
		// 消息来自自己
		if( myClientId.equals( chatAnClientId ) ){
			// An application card replaces the bubble areas entirely.
			if( "apply_account".equals( type ) ){
				holder.mApplyAccountMsg.setVisibility( View.VISIBLE );
				holder.mLlOtherMsg.setVisibility( View.GONE );
				holder.mRichMsg.setVisibility( View.GONE );
				holder.mLlMyMsg.setVisibility( View.GONE );
				
				// 消息格式: 申请描述[手机号]{申请状态}
				String extBuild = chatEntity.getMessage().trim(); 
				// Splits the message on "[" for the description. For "Join class[123]{OK}" this
				// gives applyContent "Join class", mobile "123" and state "OK". With no "[" the
				// whole text is the description and both bracket values come back as "".
				int contentEnd = extBuild.indexOf("[");
				String applyContent = contentEnd >= 0 ? extBuild.substring(0,contentEnd) : extBuild;
				Log.e(TAG, "截取到申请描述>>>"+applyContent);
				String mobile = between(extBuild, "[", "]");
				Log.e(TAG, "截取到手机号>>>"+mobile);
				String state = between(extBuild, "{", "}");
				Log.e(TAG, "截取到申请状态>>>"+state);
			    
				bindApplyState(holder, state);
			    // The time must be a numeric millisecond string; anything else makes
			    // Long.parseLong throw NumberFormatException.
			    holder.mApplyAccountDate.setText( EaDateUtil.getStringByFormat( Long.parseLong( chatEntity.getTime() ), "yyyy年MM月dd日 HH:mm" ) );
			    holder.mApplyAccountAbstract.setText( applyContent );
			} else {
				holder.mLlOtherMsg.setVisibility( View.GONE );
				holder.mRichMsg.setVisibility( View.GONE );
				holder.mApplyAccountMsg.setVisibility( View.GONE );
				holder.mLlMyMsg.setVisibility( View.VISIBLE );
				
				// Both status views carry the message id, so a recycled row's indicators are tied
				// to the message it currently shows.
				holder.mMyMsgSendPb.setTag(chatEntity.getMessageId());
				holder.pb_my_msg_sent_error.setTag(chatEntity.getMessageId());
				// "sent" hides the spinner but keeps its space (INVISIBLE), "sending" shows the
				// spinner, and any other status, null included, shows the error icon.
				if( "sent".equals( chatEntity.getStatus() ) ){
					holder.mMyMsgSendPb.setVisibility( View.INVISIBLE );
					holder.pb_my_msg_sent_error.setVisibility( View.GONE );
				}else if( "sending".equals( chatEntity.getStatus() ) ){
					holder.mMyMsgSendPb.setVisibility( View.VISIBLE );
					holder.pb_my_msg_sent_error.setVisibility( View.GONE );
				}else{
					holder.mMyMsgSendPb.setVisibility( View.GONE );
					holder.pb_my_msg_sent_error.setVisibility( View.VISIBLE );
				}
				
				// Your own avatar is the host URL plus the stored image path. Passing it as a
				// String makes bindValue load it through ImageLoader.
				bindValue(position,holder.mMyHeadPortrait, HttpConfig.HOST_URL + this.mAccountPerference.image,headOptions);
				
				if( "text".equals( type ) ){
					holder.mMyMsgImage.setVisibility( View.GONE );
					holder.mMyVoice.setVisibility( View.GONE );
					holder.mMyFile.setVisibility( View.GONE );
					holder.mMyMsgTxt.setVisibility( View.VISIBLE );
					// Face codes in the text become inline images; any other text is shown as is.
					SpannableStringBuilder sb = handler( holder.mMyMsgTxt, chatEntity.getMessage().trim() );
					holder.mMyMsgTxt.setText( sb );
				}else if( "image".equals( type ) ){
					holder.mMyMsgImage.setVisibility( View.VISIBLE );
					holder.mMyVoice.setVisibility( View.GONE );
					holder.mMyMsgTxt.setVisibility( View.GONE );
					holder.mMyFile.setVisibility( View.GONE );
					// 利用BitmapUtils加载实现Bitmap的三级缓存:
					BitmapUtils bitmapUtils = new BitmapUtils(mActivity);
					bitmapUtils.configDefaultBitmapMaxSize(new BitmapSize(100, 100));
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_img);
					bitmapUtils.configDefaultLoadingImage(R.drawable.default_img);
					bitmapUtils.display(holder.mMyMsgImage, chatEntity.getVoicePath());
					holder.mMyMsgImage.setAdjustViewBounds( true );
					// Tapping opens the full-size image; the same voicePath URL is passed as the
					// "imgUrl" extra.
					holder.mMyMsgImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 放大显示图片
							Intent intent = new Intent(mActivity,ShowBigImageActivity.class);
							intent.putExtra("imgUrl", chatEntity.getVoicePath());
							mActivity.startActivity(intent);
						}
					});
				}else if( "file".equals( type ) ){
					holder.mMyMsgImage.setVisibility( View.GONE );
					holder.mMyVoice.setVisibility( View.GONE );
					holder.mMyMsgTxt.setVisibility( View.GONE );
					holder.mMyFile.setVisibility( View.VISIBLE );
					
					// The icon is picked from the file name. DownloadUtil attaches the download of
					// fileUrl to the whole file block.
					FileUtil.setFileImg(holder.mMyMsgFile, chatEntity.getFileName());
					holder.mMyMsgFileName.setText( chatEntity.getFileName() );
					holder.mMyMsgFileSize.setText(chatEntity.getFileSize());
					DownloadUtil.setDownLoadListener(mContext, new DownloadEntity(chatEntity.getFileName(), chatEntity.getFileUrl()), holder.mMyFile);
				} else if( "voice".equals(type)){
					holder.mMyFile.setVisibility( View.GONE );
					holder.mMyMsgImage.setVisibility( View.GONE );
					holder.mMyVoice.setVisibility( View.VISIBLE );
					holder.mMyMsgTxt.setVisibility( View.GONE );
					// Duration comes back in milliseconds and is cut to whole seconds. For
					// example, 2500 ms gives 2, and anything under 1000 gives 0, which is shown as
					// 1. A new player is added to playVoiceList on each bind, so the list grows
					// every time a voice row is redrawn.
					PlayVoiceLsr recordPlay = new PlayVoiceLsr(chatEntity.voicePath,holder.mMyMsgVoice,mActivity, ChatConfig.CHATLIST_MY);
					int duration = recordPlay.getDuration() / 1000;
					if(duration == 0){
						duration = 1;
					}
					holder.mMyMsgVoiceLength.setText(duration+"''");
					holder.mMyVoice.setOnClickListener(recordPlay);
					myApplication.playVoiceList.add(recordPlay);
					// The bubble width grows with the length in seconds; see setPara.
					ViewGroup.LayoutParams para = holder.mMyVoice.getLayoutParams();
					setPara(para,duration );
					holder.mMyVoice.setLayoutParams(para);
				}
			}
		}else{ 
			// Application cards from others are parsed and shown the same way as your own.
			if( "apply_account".equals( type ) ){
				holder.mApplyAccountMsg.setVisibility( View.VISIBLE );
				holder.mLlOtherMsg.setVisibility( View.GONE );
				holder.mRichMsg.setVisibility( View.GONE );
				holder.mLlMyMsg.setVisibility( View.GONE );
				
				// 消息格式: 申请描述[手机号]{申请状态}
				String extBuild = chatEntity.getMessage().trim();
				int contentEnd = extBuild.indexOf("[");
				String applyContent = contentEnd >= 0 ? extBuild.substring(0,contentEnd) : extBuild;
				Log.e(TAG, "截取到申请描述>>>"+applyContent);
				String mobile = between(extBuild, "[", "]");
				Log.e(TAG, "截取到手机号>>>"+mobile);
				String state = between(extBuild, "{", "}");
				Log.e(TAG, "截取到申请状态>>>"+state);
				
				bindApplyState(holder, state);
			    
			    
			    holder.mApplyAccountDate.setText( EaDateUtil.getStringByFormat( Long.parseLong( chatEntity.getTime() ), "yyyy年MM月dd日 HH:mm" ) );
			    holder.mApplyAccountAbstract.setText( applyContent );
			}else if( "notice".equals( type ) || "homework".equals( type ) ){
				holder.mLlOtherMsg.setVisibility( View.GONE );
				holder.mLlMyMsg.setVisibility( View.GONE );
				holder.mApplyAccountMsg.setVisibility( View.GONE );
				holder.mRichMsg.setVisibility( View.VISIBLE );
				
				holder.mChatTimer.setText( EaDateUtil.formatDateTimeMillis2Desc( chatEntity.getTime(), "yyyy年MM月dd" ) );
				holder.mChatTimer.setVisibility( View.VISIBLE );
				
				// The title's side drawables are removed only when docUrls is exactly the empty
				// string. For null or non-empty values they stay as the layout or a recycled row
				// left them.
				if(chatEntity.getDocUrls() != null && "".equals(chatEntity.getDocUrls())){
					holder.mRichTitle.setCompoundDrawables(null, null, null, null);//去掉附件
				}
				// Only an isSubmit of "1" adds the "(needs homework handed in)" note to the title.
				if( chatEntity.getIsSubmit() != null && !"".equals(chatEntity.getIsSubmit()) && "1".equals(chatEntity.getIsSubmit()) ){
					holder.mRichTitle.setText( chatEntity.getTitle().trim() + "  (需交作业)" );
				}else{
					holder.mRichTitle.setText( chatEntity.getTitle().trim() );
				}
				
				holder.mRichTimer.setText( EaDateUtil.getStringByFormat( Long.parseLong( chatEntity.getTime() ), "yyyy年MM月dd日 HH:mm" ) );
				
				// 从内容中提取第一张图片和文字
				Document document = Jsoup.parse( chatEntity.getContent() );
				Element element = document.body();
				String text = element.text();
				
				// 文字摘要
				if( text != null && !"".equals( text ) ) {
					holder.mRichAbstract.setText( text.trim() );
					holder.mRichAbstract.setVisibility( View.VISIBLE );
				} else {
					holder.mRichAbstract.setVisibility( View.GONE );
				}
				
				int imageCount = element.getElementsByTag( "img" ).size();
				if ( imageCount > 0 ) {
					// Only the first img is used. A src containing neither "http" nor "base64" is
					// taken as relative and prefixed with the host, so "/upload/a.jpg" becomes
					// HOST_URL + "/upload/a.jpg".
					Element e = document.select("img").first();
					
					//需要区分src是相对路径还是绝对路径
					if( (!e.attr("src").contains("http")) && (!e.attr("src").contains("base64")) ){
						e.attr("src", HttpConfig.HOST_URL + e.attr("src"));
					}
					
					String imageUrl = e.attr("src");
					// imageUrl形式为http://............
					if(imageUrl.contains("http")){
						imageLoader.displayImage( imageUrl, holder.mRichImge, imageOptions );
					}else{
						//如果图片形式为base64
						String base64ImgStr = imageUrl.substring(imageUrl.indexOf(",") + 1, imageUrl.length());
						String base64ImgUrl =FileUtil.GenerateImage(mContext, base64ImgStr, "base");
						holder.mRichImge.setImageBitmap(ImageUtil.readBitMap(base64ImgUrl));
					}
					
					holder.mRichImge.setVisibility( View.VISIBLE );
				} else {
					holder.mRichImge.setVisibility( View.GONE );
				}
				
				// The click passes the whole entity as "mRichMsgEntity" to the detail screen, then
				// reports it read. Homework is reported with mParentId and notices with mUserId.
				holder.mRichMsg.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick( View v ) {
						if ("homework".equals(type)){
							Intent toHomeworkDetial = new Intent();
							toHomeworkDetial.setClass(mContext, WorkDetialActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("mRichMsgEntity",chatEntity);
							toHomeworkDetial.putExtras(bundle);
							mContext.startActivity(toHomeworkDetial);
							//消息条目点击之后，通知服务器该作业已查阅
							setHomeworkIsRead(chatEntity.getRichId(), myApplication.mParentId);
						}else if ("notice".equals(type)){
							Intent toNoticeDetial = new Intent();
							toNoticeDetial.setClass(mContext, NoticeDetialActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("mRichMsgEntity",chatEntity);
							toNoticeDetial.putExtras(bundle);
							mContext.startActivity(toNoticeDetial);
							//消息条目点击之后，通知服务器该通知已查阅
							setNoticeIsRead(chatEntity.getRichId(), myApplication.mUserId);
						}
					}
	    		});
			}else {
				// Ordinary messages from other people: bubble on the left, with the sender's
				// avatar.
				holder.mLlOtherMsg.setVisibility( View.VISIBLE );
				holder.mApplyAccountMsg.setVisibility( View.GONE );
				holder.mLlMyMsg.setVisibility( View.GONE );
				holder.mRichMsg.setVisibility( View.GONE );
				
				// The sender field can hold several comma-separated ids. The last one that differs
				// from currentClientId wins, so "a,b" with current "a" gives "b". If every part
				// equals the current id, clientId stays "" and the friend lookup runs with that
				// key.
				String[] parties =  chatEntity.fromClientId.split(",");
				
				String clientId="";
				for(int j=0;j<parties.length;j++){
					if(!parties[j].equals(chatEntity.currentClientId)){
						clientId = parties[j];
					}
				}
				final UserEntity mUserEntity = myApplication.mFriends.get(clientId);
				// If the sender is not found among the friends, the default head image is shown
				// and the click listener is cleared on this row.
				if(mUserEntity != null){
					// A known friend gets their avatar, and tapping it opens their profile.
					bindValue(position,holder.mOtherHeadPortrait, HttpConfig.HOST_URL + mUserEntity.getImage(),headOptions);
					handleHeadImageClickEvent(holder.mOtherHeadPortrait,mUserEntity);
				}else{
					// A null URL becomes "" in bindValue, so ImageLoader shows the empty-URI head
					// placeholder.
					bindValue(position,holder.mOtherHeadPortrait, null,headOptions);
					holder.mOtherHeadPortrait.setOnClickListener(null);
				}
				
				// Same per-type layout as your own messages, but on the left side.
				if( "text".equals( type ) ){
					holder.mOtherMsgTxt.setVisibility( View.VISIBLE );
					SpannableStringBuilder sb = handler( holder.mOtherMsgTxt, chatEntity.getMessage().trim() );
					holder.mOtherMsgTxt.setText( sb );
					
					holder.mOtherMsgImage.setVisibility( View.GONE );
					holder.mOtherVoice.setVisibility( View.GONE );
					holder.mOtherFile.setVisibility( View.GONE );
				}else if( "image".equals( type ) ){
					holder.mOtherMsgImage.setVisibility( View.VISIBLE );
					holder.mOtherVoice.setVisibility( View.GONE );
					holder.mOtherMsgTxt.setVisibility( View.GONE );
					holder.mOtherFile.setVisibility( View.GONE );
					
					// 利用BitmapUtils加载实现Bitmap的三级缓存:
					BitmapUtils bitmapUtils = new BitmapUtils(mActivity);
					bitmapUtils.configDefaultBitmapMaxSize(new BitmapSize(100, 100));
					bitmapUtils.display(holder.mOtherMsgImage, chatEntity.getVoicePath());
					holder.mOtherMsgImage.setAdjustViewBounds( true );
					holder.mOtherMsgImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,ShowBigImageActivity.class);
							intent.putExtra("imgUrl", chatEntity.getVoicePath());
							mActivity.startActivity(intent);
						}
					});
				}else if( "file".equals( type ) ){
					holder.mOtherMsgImage.setVisibility(View.GONE );
					holder.mOtherVoice.setVisibility( View.GONE );
					holder.mOtherMsgTxt.setVisibility( View.GONE );
					holder.mOtherFile.setVisibility( View.VISIBLE );
					FileUtil.setFileImg(holder.mOtherMsgFile, chatEntity.getFileName());
					holder.mOtherMsgFileName.setText( chatEntity.getFileName() );
					holder.mOtherMsgFileSize.setText(chatEntity.getFileSize());
					DownloadUtil.setDownLoadListener(mContext, new DownloadEntity(chatEntity.getFileName(), chatEntity.getFileUrl()), holder.mOtherFile);
				} else if( "voice".equals(type)){
					holder.mOtherMsgImage.setVisibility( View.GONE );
					holder.mOtherVoice.setVisibility( View.VISIBLE );
					holder.mOtherMsgTxt.setVisibility( View.GONE );
					holder.mOtherFile.setVisibility( View.GONE );
					// Same duration rounding, player registration and width rule as your own voice
					// messages, but with the other side's icon style.
					PlayVoiceLsr recordPlay = new PlayVoiceLsr(chatEntity.voicePath,holder.mOtherMsgVoice,mActivity, ChatConfig.CHATLIST_OTHER);
					int duration = recordPlay.getDuration() / 1000;
					if(duration == 0){
						duration = 1;
					}
					holder.mOtherMsgVoiceLength.setText(duration+"''");
					holder.mOtherVoice.setOnClickListener(recordPlay);
					myApplication.playVoiceList.add(recordPlay);
					
					ViewGroup.LayoutParams para = holder.mOtherVoice.getLayoutParams();
					setPara(para,duration );
					holder.mOtherVoice.setLayoutParams(para);
					
				}
			}
		}
		
		return convertView;
	}
	
	 // 点击头像查看对方资料
	 private void handleHeadImageClickEvent(RoundedImageView otherHeadPortraitImg, final UserEntity mUserEntity){
		 otherHeadPortraitImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContacterEntity contacterEntity = new ContacterEntity();
				contacterEntity.setMobile(mUserEntity.getMobile());
				contacterEntity.setImage(mUserEntity.getImage());
				contacterEntity.setContacterName(mUserEntity.getName());
				contacterEntity.setAnclientid(mUserEntity.getAnclientid());
				Intent toPersonInfo = new Intent(mContext,OtherPersionInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("contacters",contacterEntity);
				toPersonInfo.putExtras(bundle);
				mContext.startActivity(toPersonInfo);
			}
		});
	}

	/** Shows an account application's state: nothing while it waits, 已通过 or 未通过 in its colour once decided. */
	private void bindApplyState(ViewHolder holder, String state) {
		// Any state other than WAIT, OK or ERROR, including "" from missing braces, leaves the
		// label as a recycled row left it.
		if(state.equals("WAIT")){
			holder.mApplyAccountState.setVisibility( View.GONE );
		}else if(state.equals("OK")){
			holder.mApplyAccountState.setVisibility( View.VISIBLE );
			holder.mApplyAccountState.setText(mContext.getResources().getString(R.string.apply_account_state_ok));
			holder.mApplyAccountState.setTextColor(mContext.getResources().getColor(R.color.green_dark));
		}else if(state.equals("ERROR")){
			holder.mApplyAccountState.setVisibility( View.VISIBLE );
			holder.mApplyAccountState.setText(mContext.getResources().getString(R.string.apply_account_state_error));
			holder.mApplyAccountState.setTextColor(mContext.getResources().getColor(R.color.red));
		}
	}

	/**
	 * 私有类:显示元素ViewHolder
	 */
	private final class ViewHolder {
		// 时间显示
		public TextView mChatTimer;
		
		// 别人
		public RelativeLayout mLlOtherMsg;
		public RoundedImageView mOtherHeadPortrait;
		public ImageView mOtherMsgImage;
		public TextView mOtherMsgTxt;
		public TextView mOtherMsgFileName;
		public TextView mOtherMsgFileSize;
		public ImageView mOtherMsgFile;
		public LinearLayout mOtherVoice;
		public ImageView mOtherMsgVoice;
		public TextView mOtherMsgVoiceLength;
		public LinearLayout mOtherFile;
		
		// 自己
		public RelativeLayout mLlMyMsg;
		public RoundedImageView mMyHeadPortrait;
		public ImageView mMyMsgImage;
		public TextView mMyMsgTxt;
		public TextView mMyMsgFileName;
		public TextView mMyMsgFileSize;
		public ImageView mMyMsgFile;
		/**
		 * Tagged with the message id in getView, together with the error icon below it.
		 */
		private ProgressBar mMyMsgSendPb;
		private ImageView pb_my_msg_sent_error;
		public LinearLayout mMyVoice;
		public ImageView mMyMsgVoice;
		public TextView mMyMsgVoiceLength;
		public LinearLayout mMyFile;
		
		//通知或作业
		private LinearLayout mRichMsg;
		private ImageView mRichImge;
		private TextView mRichAbstract;
		private TextView mRichTimer;
		private TextView mRichTitle;
		
		//申请账号
		private LinearLayout mApplyAccountMsg;
		private TextView mApplyAccountState;
		private TextView mApplyAccountDate;
		private TextView mApplyAccountAbstract;
		
	}
	
	/**
	 * 在文字消息中匹配表情
	 * @param gifTextView
	 * @param content
	 * @return SpannableStringBuilder
	 */
	private SpannableStringBuilder handler( TextView gifTextView, String content ) {
		// The pattern matches codes such as "#[face/png/f_static_012.png]#". Dropping the "#[" and
		// "]#" wrappers leaves the asset path "face/png/f_static_012.png", which is decoded into
		// an ImageSpan covering the whole code. If the asset is missing, the stack trace is
		// printed and the code stays as plain text.
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		String regex = "(\\#\\[face/png/f_static_)\\d{3}(.png\\]\\#)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while ( m.find() ) {
			String tempText = m.group();
			String png = tempText.substring( "#[".length(),tempText.length() - "]#".length());
			InputStream is = null;
			try {
			    is = mContext.getAssets().open( png );
			    sb.setSpan( new ImageSpan( mContext, BitmapFactory.decodeStream( is ) ), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			} catch ( IOException e ) {
				e.printStackTrace();
			} finally {
				CommonUtils.close(is);
			}
		}
		return sb;
	}
	
	/**
	 * Takes the text between the first open marker and the last close marker. For "a[1]{OK}" with
	 * "{" and "}", start is 4 and end is 7, giving "OK". It returns "" when the open marker is
	 * absent or the close marker does not come after it.
	 */
	private String between(String text, String open, String close) {
		int start = text.indexOf(open);
		int end = text.lastIndexOf(close);
		if (start < 0 || end <= start) {
			return "";
		}
		return text.substring(start + open.length(), end);
	}
	
	/**
	 * Width is 30 + 10 dip per second, converted by DhUtil.dip2px and capped at the screen width
	 * minus 300 px. For example, 5 s gives 80 dip. The loop only finds the i equal to voiceLength
	 * in 1 to 9999. Lengths of 10000 or more get a fixed width, and lengths of 0 or less leave the
	 * width unchanged.
	 */
	private void setPara(ViewGroup.LayoutParams para, int voiceLength) {
		WindowManager wm = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		int width = wm.getDefaultDisplay().getWidth();
		for (int i = 1; i < 10000; i++) {
			if (voiceLength == i) {
				int w = DhUtil.dip2px(mActivity, 30 + (i * 10));
				if (w > (width - 300)) {
					para.width = width - 300;
				} else {
					para.width = w;
				}
				return;
			}
		}

		if (voiceLength >= 10000) {
			para.width = DhUtil.dip2px(mActivity, 100030);
		}
	}
	
	/**
	 * Picks how to show data from the view's type and the value's type. Null becomes "". An
	 * ImageView takes a Drawable, a Bitmap, a resource id, or a String URL loaded through
	 * ImageLoader; a TextView takes a CharSequence or the value's toString.
	 */
	public void bindValue(Integer id,View view, Object data,DisplayImageOptions options) {
		Object value = data == null ? "" : data;

		if (view instanceof ImageView) {
			ImageView imagev = (ImageView) view;

			if (value instanceof Drawable) {
				imagev.setImageDrawable((Drawable) value);
			} else if (value instanceof Bitmap) {
				imagev.setImageBitmap((Bitmap) value);
			} else if (value instanceof Integer) {
				imagev.setImageResource((Integer) value);
			} else if(value instanceof String){
				ImageLoader.getInstance().displayImage((String) value, (ImageView)view, options);
			}

		} else if (view instanceof TextView) {
			if(value instanceof CharSequence){
				((TextView) view).setText((CharSequence) value);
			}else{
				((TextView) view).setText(value.toString());
			}
		}
	}
	
	/**
	 * 点击消息之后，通知服务器该通知已查阅
	 * 请求路径：/jymis/appNotice/parentReadNotice.do
	 * 参数:
	 * noticeId：公告Id
	 * parentCustomerId：接收公告的亲属Id
	 */
	private void setNoticeIsRead(String noticeId , String ParentCustomerId){
		// 服务地址
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/appNotice/parentReadNotice.do");
		dhNet.addParam("noticeId", noticeId);
		dhNet.addParam("parentCustomerId", ParentCustomerId);
		
		NetTask task = new NetTask(mActivity) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				
			}

			@Override
			public void doInBackground(Response response) {
				Log.i(TAG, response.plain());
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}
			
		};
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doGet(task);
	}
	
	
	/**
	 * 点击消息之后，通知服务器该作业已查阅
	 * @param homeworkId 
	 * @param ParentCustomerId:  parentId
	 * 
	 */
	private void setHomeworkIsRead(String homeworkId , String ParentCustomerId){
		// 服务地址
		DhNet dhNet = new DhNet(HttpConfig.HOST_API_URL + "/apphomework/parentLookOverHomework.do");
		dhNet.addParam("homeworkId", homeworkId);
		dhNet.addParam("parentId", ParentCustomerId);
		
		NetTask task = new NetTask(mActivity) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				
			}

			@Override
			public void doInBackground(Response response) {
				Log.i(TAG, response.plain());
			}

			@Override
			public void onErray(Response response) {
				super.onErray(response);
			}
			
		};
		dhNet.useCache(CachePolicy.POLICY_NOCACHE);
		dhNet.doGet(task);
	}
}
