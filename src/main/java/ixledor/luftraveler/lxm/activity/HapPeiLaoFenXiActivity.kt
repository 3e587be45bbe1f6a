/*
 * Turns a comma-separated ingredient list typed by the user into a query, then opens
 * ProductComparisonActivity with the response. The submit listener clears mList, splits and trims
 * the text, and passes the pieces as an array to byTitle. A response with non-null data is put in
 * a Bundle under "bean", and that Bundle is sent as the "bundle" extra. Null data and request
 * errors both show the same no-data message.
 */
package ixledor.luftraveler.lxm.activity

import ixledor.luftraveler.lxm.R
import ixledor.luftraveler.lxm.base.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.drarelix.commontres.net.NetManger
import com.drarelix.commontres.schedulers.RxSchedulers
import com.drarelix.commontres.util.AppShowToast
import com.drarelix.commontres.util.UmClick
import java.util.ArrayList

class HapPeiLaoFenXiActivity : BaseActivity() {
    /**
     * Reused across taps, so it is cleared at the start of each tap to keep earlier input from
     * being sent again.
     */
    var mList: MutableList<String> = ArrayList()
    override fun layoutId(): Int {
        return R.layout.activity_peilao_fenxi
    }

    override fun initData() {

    }

    override fun initView() {
        setBar(bindId(R.id.title), "分析化妆品配料", bindId(R.id.back), true)
        val ed: EditText = bindId(R.id.ed)
        bindId<TextView>(R.id.sub).setOnClickListener {
            mList.clear()
            UmClick.onEvent(this, 33)
            // Only truly empty text is rejected. Input made only of spaces passes and is sent as
            // one empty item after trimming.
            if (ed.text.toString().isEmpty()) {
                AppShowToast("请输入配料~")

            } else {
                // Splits on both the full-width "，" and the ASCII ",". For example, "a，b, c" gives
                // "a", "b", " c", and trimming turns these into "a", "b", "c". Empty pieces such
                // as the middle of "a,,b" are kept as "".
                val split = ed.text.toString().split("，", ",")

                for (s in split) {
                    mList.add(s.trim())
                }
                showLoading()
                NetManger.mService.byTitle(mList.toTypedArray())
                    .compose(RxSchedulers.ioToMain()).subscribe(
                        { model ->
                            hideLoading()
                            if (model.data != null) {
                                val bundle = Bundle()
                                // The receiver must read the "bundle" extra first and then "bean"
                                // inside it, because the model is nested one level down.
                                bundle.putSerializable("bean", model)
                                startActivity(
                                    Intent(
                                        this,
                                        ProductComparisonActivity::class.java
                                    ).putExtra("bundle", bundle)
                                )

                            } else {
                                AppShowToast(getString(R.string.peiliao_no_data))
                            }

                        },
                        {
                            hideLoading()
                            AppShowToast(getString(R.string.peiliao_no_data))
                        }
                    )

            }
        }
    }
}
