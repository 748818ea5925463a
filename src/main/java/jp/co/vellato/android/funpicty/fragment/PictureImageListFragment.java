/*
 * Lists the newest images from ContentsManager.getNewestImages and reports item clicks to the
 * activity as SelectItemType.NewestPictureImage; all other behaviour comes from
 * PictureImageListFragmentBase.
 */
package jp.co.vellato.android.funpicty.fragment;

import java.util.List;

import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;

public class PictureImageListFragment extends PictureImageListFragmentBase {

    /**
     * @see jp.co.vellato.android.funpicty.fragment.PictureImageListFragmentBase#getListData(jp.co.vellato.android.funpicty.service.ContentsManager)
     */
    @Override
    protected List<PictureImage> getListData(ContentsManager manager) {
        return manager.getNewestImages();
    }

    @Override
    SelectItemType getHandlingPictureImageType() {
        return SelectItemType.NewestPictureImage;
    }
}
