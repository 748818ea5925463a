/*
 * Builds the simple list row for a PictureImage: caption, author name and profile icon, and
 * comment and like counts with text labels. Rows are recycled through the ViewHolder, so each
 * field is set or cleared every time the row is bound.
 */
package jp.co.vellato.android.funpicty.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.vellato.android.funpicty.R;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.PictureImage;

public class PictureImageListAdapter extends PictureImageAdapter {

    public PictureImageListAdapter(Activity context, List<PictureImage> objects) {
        super(context,objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Only the six views this layout uses are looked up and kept in the holder.
        if( convertView == null ) {
        	convertView = mInflater.inflate(R.layout.funpicty_contents_cell, parent, false);
            holder = new ViewHolder();
            holder.captionText = (TextView) convertView.findViewById(R.id.contentscell_caption);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.contentscell_image);
            holder.userName = (TextView) convertView.findViewById(R.id.contents_textAuthorName);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.contents_userIconImage);
            holder.commentCount = (TextView) convertView.findViewById(R.id.contents_commentCount);
            holder.favorCount = (TextView) convertView.findViewById(R.id.contents_favorCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PictureImage pictureImage = getItem(position);

        String title = pictureImage.getCaption();
        // A null or empty caption shows "No Title".
        if( TextUtils.isEmpty(title) ) { title = "No Title"; }

        holder.captionText.setText(title);

        pictureImage.getThumbnailUrl();

        FunpictyUser author = pictureImage.getAuthor();
        if( author != null ) {
            holder.userName.setText(author.getScreenName());
            // Shows the loading drawable while the icon loads and the system alert icon if it
            // fails; a null URL starts no request.
            this.loadAsyncImage(holder.profileImage,
                    author.getProfileImageUrl(), R.drawable.loading, android.R.drawable.ic_dialog_alert);
        } else {
            // Cleared so a recycled row does not keep the previous author.
            holder.userName.setText(null);
            holder.profileImage.setImageBitmap(null);
        }

        // Short form plus label, e.g. 150000 gives "150k comments".
        holder.commentCount.setText(getDigitShortString(pictureImage.getCommentCount()) + " comments");
        holder.favorCount.setText(getDigitShortString(pictureImage.getLikeCount()) + " likes");

        return convertView;
    }

}
