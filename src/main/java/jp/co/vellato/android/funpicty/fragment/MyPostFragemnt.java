/*
 * Lists the current user's posts from ContentsManager.getMyPosts and reports clicks as
 * SelectItemType.MyPost. It also turns on the delete button in whichever adapter the base class
 * picks.
 */
package jp.co.vellato.android.funpicty.fragment;

import java.util.List;

import jp.co.vellato.android.funpicty.adapter.PictureImageAdapter;
import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;

public class MyPostFragemnt extends PictureImageListFragmentBase {

    @Override
    protected List<PictureImage> getListData(ContentsManager manager) {
        return manager.getMyPosts();
    }

    @Override
    SelectItemType getHandlingPictureImageType() {
        return SelectItemType.MyPost;
    }

    @Override
    protected PictureImageAdapter getPictuyreImageAdapter(List<PictureImage> data) {
        // Keeps the base class's choice between card and list layouts and only adds the delete
        // button.
        PictureImageAdapter adapter = super.getPictuyreImageAdapter(data);
        adapter.setDeleteButton(true);
        return adapter;
    }

}
