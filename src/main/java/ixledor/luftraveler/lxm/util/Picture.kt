/*
 * Opens a gallery image picker and asks for the result through forResult, so the caller receives
 * the picks in its own result callback under one of two request codes. goImgToHeaderLogo picks one
 * image with cropping and compression. The two goImgToMultipleImgs overloads, one for a Fragment
 * host and one for an AppCompatActivity host, use the same multi-select settings and differ only
 * in what the picker is created from. Callers must match results on PictureSelector_HAADER or
 * PictureSelector_MULTIPLE.
 */
package ixledor.luftraveler.lxm.util

import ixledor.luftraveler.lxm.base.BaseActivity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils
import com.drarelix.commontres.util.GlideEngine

object Picture {
    /**
     * Request code for the single header pick; it differs from 101 so a result handler can tell
     * the two kinds of pick apart.
     */
    const val PictureSelector_HAADER = 100
    const val PictureSelector_MULTIPLE = 101

    /**
     * Min and max are both 1 in SINGLE mode, so a finished pick returns exactly one image under
     * request code 100.
     */
    fun goImgToHeaderLogo(mActivity: BaseActivity) {
        PictureSelector.create(mActivity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true)
            .isMaxSelectEnabledMask(true)
            .maxSelectNum(1)
            .minSelectNum(1) // 最小选择数量
            .imageSpanCount(4) // 每行显示个数
            .closeAndroidQChangeWH(true)
            .closeAndroidQChangeVideoWH(!SdkVersionUtils.checkedAndroid_Q())
            .selectionMode(PictureConfig.SINGLE)
            .isPreviewImage(true)
            .isPreviewVideo(true)
            .isCamera(true)
            .isZoomAnim(true) // 图片列表点击 缩放效果
            .isEnableCrop(true)
            .isCompress(true)
            .compressQuality(80)
            .synOrAsy(false)
            .hideBottomControls(true)
            .freeStyleCropEnabled(true)
            .circleDimmedLayer(true)
            .showCropFrame(false)
            .cutOutQuality(90)
            .minimumCompressSize(100)
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(true) // 裁剪是否可放大缩小图片
            .forResult(PictureSelector_HAADER)
    }

    /**
     * mImgDatas goes to selectionData, so the picker opens with those items already selected.
     * mMaxNum sets maxSelectNum, against minSelectNum 1.
     */
    fun goImgToMultipleImgs(
        mFragment: Fragment,
        mMaxNum: Int,
        mImgDatas: List<LocalMedia>
    ) {
        PictureSelector.create(mFragment)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true) // 是否开启微信图片选择风格
            .isMaxSelectEnabledMask(true) // 选择数到了最大阀值列表是否启用蒙层效果
            .maxSelectNum(mMaxNum) // 最大图片选择数量 int
            .minSelectNum(1) // 最小选择数量 int
            .imageSpanCount(4) // 每行显示个数 int
            .selectionMode(PictureConfig.MULTIPLE)
            .isPreviewImage(true) // 是否可预览图片 true or false
            .isCamera(true) // 是否显示拍照按钮 true or false
            .isCompress(true) // 是否压缩 true or false
            .compressQuality(80) // 图片压缩后输出质量 0~ 100
            .synOrAsy(false) //同步true或异步false 压缩
            .cutOutQuality(90) // 裁剪输出质量
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
            .scaleEnabled(true) // 裁剪是否可放大缩小图片 true or false
            .selectionData(mImgDatas)
            .forResult(PictureSelector_MULTIPLE)
    }

    /**
     * Same chain as the Fragment overload, line for line; a setting changed in one has to be
     * copied to the other for both hosts to behave alike.
     */
    fun goImgToMultipleImgs(
        mActivity: AppCompatActivity,
        mMaxNum: Int,
        mImgDatas: List<LocalMedia>
    ) {
        PictureSelector.create(mActivity)
            .openGallery(PictureMimeType.ofImage())
            .imageEngine(GlideEngine.createGlideEngine())
            .isWeChatStyle(true) // 是否开启微信图片选择风格
            .isMaxSelectEnabledMask(true) // 选择数到了最大阀值列表是否启用蒙层效果
            .maxSelectNum(mMaxNum) // 最大图片选择数量 int
            .minSelectNum(1) // 最小选择数量 int
            .imageSpanCount(4) // 每行显示个数 int
            .selectionMode(PictureConfig.MULTIPLE)
            .isPreviewImage(true) // 是否可预览图片 true or false
            .isCamera(true) // 是否显示拍照按钮 true or false
            .isCompress(true) // 是否压缩 true or false
            .compressQuality(80) // 图片压缩后输出质量 0~ 100
            .synOrAsy(false) //同步true或异步false 压缩
            .cutOutQuality(90) // 裁剪输出质量
            .minimumCompressSize(100) // 小于100kb的图片不压缩
            .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
            .scaleEnabled(true) // 裁剪是否可放大缩小图片 true or false
            .selectionData(mImgDatas)
            .forResult(PictureSelector_MULTIPLE)
    }
}
