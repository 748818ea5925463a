/*
 * A fragment whose whole view is the detail layout, inflated with no parent; it holds no state or
 * logic of its own.
 */
package jp.co.vellato.android.funpicty.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.vellato.android.funpicty.R;

public class PictureImageDetailFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.funpicty_activity_detail_layout, null);
		return v;
	}
}
