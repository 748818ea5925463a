package jp.co.vellato.android.funpicty;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Pass-through shadows: the real TabHost and TabSpec run, so tab indicators exist and can be
 * clicked and drawn.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class ShadowTabSpec {
    }
}
