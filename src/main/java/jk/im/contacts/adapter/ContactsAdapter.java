/*
 * Feeds a contact list view from a list of ContacterEntity. Group entries show a fixed group icon
 * and a member count, and other contacts show an avatar loaded by Universal Image Loader from
 * HttpConfig.HOST_URL plus the entity's image path. Rows reuse their views through a
 * ContacterHolder kept as the view tag. A letter header appears only on the first row whose sort
 * letter matches, so the list should be sorted by sort letters.
 */
package jk.im.contacts.adapter;

import com.gardenor.ptacjyp.config.HttpConfig;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.common.view.image.round.RoundedImageView;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private LayoutInflater mInflater;
    public List<ContacterEntity> mContacterEntitys;
    /**
     * 图片加载
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 图片加载之前配置
     */
    private DisplayImageOptions options;

    /**
     * Keeps the caller's list object itself, so updateListView also changes the caller's list; the
     * image options built here are shared by every avatar request.
     */
    public ContactsAdapter(Context iContext, List<ContacterEntity> iContacterEntitys) {
        mContext = iContext;
        mContacterEntitys = iContacterEntitys;
        mInflater = LayoutInflater.from(mContext);

        //头像设置
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_person_head)
                .showImageForEmptyUri(R.drawable.icon_person_head)
                .showImageOnFail(R.drawable.icon_person_head).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return mContacterEntitys.size();
    }

    @Override
    public Object getItem(int position) {
        return mContacterEntitys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContacterHolder mContacterHolder;
        if (convertView == null) {// 这里判断一下如果convertView是空的 缓存控件
            convertView = mInflater.inflate(R.layout.item_chat_contacts,parent,false);// inflate一个item
            mContacterHolder = new ContacterHolder();
            mContacterHolder.mConstantItem = (RelativeLayout) convertView.findViewById(R.id.lelt_chat_member_item);
            // 缓存的布局控件
            mContacterHolder.mUserHeadIcon = (RoundedImageView) convertView.findViewById(R.id.iv_user_head_icon);
            mContacterHolder.mHeader = (TextView) convertView.findViewById(R.id.tv_header);
            mContacterHolder.mUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            mContacterHolder.mDividerLink = (ImageView)convertView.findViewById(R.id.iv_contacts_divider_link);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(mContacterHolder);
        } else {
            mContacterHolder = (ContacterHolder) convertView.getTag();
        }
        ContacterEntity contacterEntity = mContacterEntitys.get(position);
        String contacterName = contacterEntity.getContacterName();
        if(contacterEntity.isGroup()){  //如果是群组则用固定的头像替换掉数据库返回的头像
            mContacterHolder.mUserHeadIcon.setImageResource(R.drawable.icon_im_group_head);
            // The member count is appended to the name, e.g. a group named Class1 with 30 members
            // shows as Class1(30人).
            mContacterHolder.mUserName.setText(contacterName+"("+contacterEntity.getCountUserNumber()+"人)");
        }else{  //如果不是群组则加载联系人头像,失败时使用默认图片
            // The URL is always a String, so bindValue hands it to the image loader, which shows
            // the default head icon while loading or on failure.
            bindValue(position, mContacterHolder.mUserHeadIcon, HttpConfig.HOST_URL+contacterEntity.getImage(), options);
            mContacterHolder.mUserName.setText(contacterName);
        }
        // section is the char code of the first sort character, e.g. sort letters "B" give 66; the
        // first row whose upper-cased first character is 'B' shows the header and hides the
        // divider, and later B rows show the divider instead.
        int section = getSectionForPosition(position);
        if(position == getPositionForSection(section)){
            mContacterHolder.mDividerLink.setVisibility(View.GONE);
            mContacterHolder.mHeader.setVisibility(View.VISIBLE);
            mContacterHolder.mHeader.setText(contacterEntity.getSortLetters());
        }else{
            mContacterHolder.mDividerLink.setVisibility(View.VISIBLE);
            mContacterHolder.mHeader.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans from the top and returns -1 if no row matches; getView calls it for every row, so
        // each bind is linear in the list size. Every entity needs non-empty sort letters, or
        // charAt(0) throws.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = mContacterEntitys.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first sort character as stored, not upper-cased, e.g. 'A' gives 65.
        return mContacterEntitys.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    public void updateListView(List<ContacterEntity> list) {
        mContacterEntitys.clear();
        mContacterEntitys.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 用于查找更新
     *
     * @param iContacterEntitys
     */
    public void setList(List<ContacterEntity> iContacterEntitys) {
        // Only swaps the reference; the view is not redrawn until notifyDataSetChanged is called.
        mContacterEntitys = iContacterEntitys;
    }

    final class ContacterHolder {
        RelativeLayout mConstantItem;   //条目布局控件
        RoundedImageView mUserHeadIcon; //用户头像
        TextView mHeader,mUserName; //首字母索引和用户名称
        ImageView mDividerLink; //首字母对应的头分割线
    }

    /**
     * 自动判断具体的类并加载数据
     *
     * @param position
     * @param v
     * @param o
     * @param options
     */
    public void bindValue(final Integer position, final View v,
                          Object o, final DisplayImageOptions options)
    {
        // A null value becomes an empty string, so an ImageView gets an empty URI, which shows the
        // empty-URI image from the options, and a TextView is cleared.
        if (o == null)
        {
            o = "";
        }

        // An ImageView takes a Drawable, Bitmap, Integer resource id or URL String; any other
        // value leaves the image unchanged.
        if (v instanceof ImageView)
        {

            ImageView imagev = (ImageView) v;
            if (o instanceof Drawable)
            {
                imagev.setImageDrawable((android.graphics.drawable.Drawable) o);
            }
            else if (o instanceof Bitmap)
            {
                imagev.setImageBitmap((Bitmap) o);
            }
            else if (o instanceof Integer)
            {
                imagev.setImageResource((Integer) o);
            }
            else if (o instanceof String)
            {
                imageLoader.displayImage((String) o, (ImageView) v,
                        options);
            }
        }
        else if (v instanceof TextView)
        {
            if (o instanceof CharSequence)
            {
                ((TextView) v).setText((CharSequence) o);
            }
            else
            {
                ((TextView) v).setText(o.toString());
            }
        }

    }
}
