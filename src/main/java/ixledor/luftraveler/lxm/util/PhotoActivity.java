/*
 * Screen that shows one PhoneView from its layout with a grey background at about 70% opacity
 * (180/255 ≈ 0.71).
 */
package ixledor.luftraveler.lxm.util;

import ixledor.luftraveler.lxm.R;
import ixledor.luftraveler.lxm.base.BaseActivity;

import android.graphics.Color;

public class PhotoActivity extends BaseActivity {
    @Override
    public void initView() {
        PhoneView dd = (PhoneView) bindId(R.id.dd);
        dd.setBackgroundColor( Color.GRAY);
        dd.setAlpha(180 / 255f);
    }

    @Override
    public void initData() {

    }

    @Override
    public int layoutId() {
        return R.layout.texst;
    }
}
