/*
 * Lists popular images from ContentsManager.getPopularImages and reports item clicks as
 * SelectItemType.PopularPictureImage. It relies on PictureImageListFragmentBase for adapter setup,
 * the debug context menu and click forwarding.
 */
package jp.co.vellato.android.funpicty.fragment;

import java.util.List;

import jp.co.vellato.android.funpicty.model.PictureImage;
import jp.co.vellato.android.funpicty.service.ContentsManager;

public class PopularListFragment extends PictureImageListFragmentBase  {


	/**
	 * @see jp.co.vellato.android.funpicty.fragment.PictureImageListFragmentBase#getListData(jp.co.vellato.android.funpicty.service.ContentsManager)
	 */
	@Override
	protected List<PictureImage> getListData(ContentsManager manager) {
		return manager.getPopularImages();
	}


	/**
	 * @see jp.co.vellato.android.funpicty.fragment.PictureImageListFragmentBase#getHandlingPictureImageType()
	 */
	@Override
	SelectItemType getHandlingPictureImageType() {
		return SelectItemType.PopularPictureImage;
	}
}
