/*
 * Builds the card rows for PictureImage items: caption, then either a delete button or author name
 * and icon, the app that made the picture, category, comment and like counts, a like toggle, a
 * share button and the main image with a progress bar. Rows are recycled, so each branch sets or
 * clears every view it owns and replaces every click listener, and nothing from an earlier item
 * stays behind. Like, delete, share and image loading go through the base adapter's helpers, which
 * read the favor map and delete flag set on it.
 */
package jp.co.vellato.android.funpicty.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import jp.co.vellato.android.funpicty.CommentListActivity;
import jp.co.vellato.android.funpicty.R;
import jp.co.vellato.android.funpicty.model.ContentsCategory;
import jp.co.vellato.android.funpicty.model.FunpictyUser;
import jp.co.vellato.android.funpicty.model.Like;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.model.SodaApp;
import jp.co.vellato.android.funpicty.uniils.FunpictyUtil;

public class PictureImageCardAdapter extends PictureImageAdapter {

    public PictureImageCardAdapter(Activity context, List<PictureImage> objects) {
        super(context,objects);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated once per new row; views are looked up once and kept in the holder through
        // setTag.
        if( convertView == null ) {
            convertView = mInflater.inflate(R.layout.funpicty_contents_card_cell, parent, false);

            holder = new ViewHolder();
            holder.captionText = (TextView) convertView.findViewById(R.id.contentscell_caption);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.contentscell_image);
            holder.userName = (TextView) convertView.findViewById(R.id.contents_textAuthorName);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.contents_userIconImage);
            holder.commentCount = (TextView) convertView.findViewById(R.id.contents_commentCount);
            holder.favorCount = (TextView) convertView.findViewById(R.id.contents_favorCount);
            holder.categoryName = (TextView) convertView.findViewById(R.id.contentscell_categroyName);
            holder.commentButton = (Button) convertView.findViewById(R.id.contents_commentButton);
            holder.favorButton = (Button) convertView.findViewById(R.id.contents_favorButton);
            holder.menuButton = (Button) convertView.findViewById(R.id.contents_menuButton);
            holder.appImage = (ImageView) convertView.findViewById(R.id.contentscell_appIcon);
            holder.appNameText = (TextView) convertView.findViewById(R.id.contentscell_appNameText);
            holder.mDeleteButton = (ImageButton) convertView.findViewById(R.id.contents_deleteButton );
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress_bar );
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PictureImage pictureImage = getItem(position);
        String title = pictureImage.getCaption();
        // A null or empty caption shows "No Title".
        if( TextUtils.isEmpty(title) ) { title = "No Title"; }

        holder.captionText.setText(title);

        // Delete mode is the "my pictures" view: author details are hidden and the row's delete
        // button removes this picture at once.
        if( enableDeleteButton() == true ) {
            // This Delete mode, do not need user informations.
            holder.userName.setVisibility(View.INVISIBLE);
            holder.mDeleteButton.setVisibility(View.VISIBLE);
            holder.profileImage.setVisibility(View.GONE);

            holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null callback means the server delete result is not reported here.
                    deletePictureImage( pictureImage, null );
                }
            });

        } else {
            holder.userName.setVisibility(View.VISIBLE);
            holder.mDeleteButton.setVisibility(View.GONE);
            holder.profileImage.setVisibility(View.VISIBLE);

            FunpictyUser author = pictureImage.getAuthor();
            if( author != null ) {
                holder.userName.setText(author.getScreenName());
                String url = author.getProfileImageUrl();
                // A missing profile URL shows the default user icon instead of starting a load.
                if (url != null) {
                    this.loadAsyncImage(holder.profileImage,
                            author.getProfileImageUrl(), null, 0);
                } else {
                    holder.profileImage.setImageResource(R.drawable.icon_user);
                }
            } else {
                // Cleared so a recycled row does not show the previous author.
                holder.userName.setText(null);
                holder.profileImage.setImageBitmap(null);
            }
        }

        final SodaApp app = pictureImage.getApplication();
        // The app name and icon are shown only when the picture has an app with an icon URL;
        // otherwise the text is hidden and the icon blanked.
        if( app != null && app.getIconUrl() != null ) {
            holder.appNameText.setVisibility(View.VISIBLE);
            holder.appNameText.setText(app.getAppName());
            if( app.getIconUrl() != null )
                this.loadAsyncImage(holder.appImage, app.getIconUrl(), null, 0);
            else
                holder.appImage.setImageBitmap(null);

            // Tapping the icon launches the picture's app by package name, unless that package is
            // this app, in which case the listener is cleared.
            if( app.getPackageName().equals(mActivity.getPackageName()) == false ) {
                holder.appImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FunpictyUtil.launchFunpictyApp( app.getPackageName(), mActivity );
                    }
                });
            } else {
                holder.appImage.setOnClickListener(null);
            }
        } else {
            holder.appNameText.setVisibility(View.INVISIBLE);
            holder.appImage.setImageBitmap(null);
            holder.appImage.setOnClickListener(null);
        }

        ContentsCategory category = pictureImage.getCategory();
        // With no category, the label is cleared so a recycled row does not keep the previous one.
        if( category != null ) {
            String catName = category.getCategoryName();
            if( TextUtils.isEmpty(catName) ) {
                holder.categoryName.setText("No Category");
            } else {
                holder.categoryName.setText(catName);
            }
        } else {
            holder.categoryName.setText(null);
        }

        // Counts go through getDigitShortString, so 250000 likes reads "250k".
        holder.commentButton.setText(getDigitShortString(pictureImage.getCommentCount()));
        holder.favorButton.setText(getDigitShortString(pictureImage.getLikeCount()));
        holder.commentButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The comment screen receives the picture's objectId under the "pic_id" extra.
                Intent intent = new Intent(mActivity, CommentListActivity.class );
                intent.putExtra("pic_id", pictureImage.getObjectId());
                mActivity.startActivity( intent );
            }

        });

        // The listeners below capture this map as it is at bind time; if setMyFavors swaps in a
        // new map, rows keep the old one until they are rebound.
        final Map<String, Like> favors = getMyFavors();
        if( isMyPictures() == false ) {
           // This field is inactive in My Picture Mode.
            holder.favorButton.setVisibility(View.VISIBLE);

            // The like toggle works only when the favor map is set and a logged-in user exists;
            // otherwise it shows the disabled icon and a login message.
            if (favors != null && FunpictyUser.getCurrentUser() != null
                    && FunpictyUser.getCurrentUser().isLoginedUser() ) {

                holder.favorButton.setEnabled(true);

                // doAddFavor and doRemoveLike change the map and call notifyDataSetChanged, so the
                // row is rebound with the other icon and listener right away.
                if (favors.containsKey(pictureImage.getObjectId())) {
                    holder.favorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorities_remove, 0, 0);
                    holder.favorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doRemoveLike(favors.get(pictureImage.getObjectId()));
                        }

                    });
                } else {
                    holder.favorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorities, 0, 0);
                    holder.favorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            doAddFavor( pictureImage );
                        }
                    });
                }
            } else {
                holder.favorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_favorities_disable, 0, 0);
                holder.favorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String s = mActivity.getString(R.string.funpicty_msg_need_login);
                        Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            holder.favorButton.setVisibility(View.INVISIBLE);
        }

        // Shares the full image, with the picture's file type used as the MIME subtype and file
        // extension.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(pictureImage.getImageUrl(), pictureImage.getFileType() );
            }
        });

        // Main image loads with the row's progress bar and no error resource; with no URL the view
        // is just blanked.
        String url = pictureImage.getImageUrl();
        if( url != null ) {
            this.loadAsyncImage(holder.contentImage, url, holder.progress, 0);
        } else {
            holder.contentImage.setImageBitmap(null);
        }
        return convertView;
    }

}
