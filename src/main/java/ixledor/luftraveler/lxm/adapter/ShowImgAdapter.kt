/*
 * Shows the picked media in a RecyclerView, followed by an add tile while fewer than mMaxNum items
 * are picked. getItemCount adds one slot past the list while below the limit, and getItemViewType
 * marks that last slot (position == list size) as the add tile. Tapping the add tile posts
 * "ADAPTER_TO_IMG" with null through SendBus. Tapping a delete icon removes that item from the
 * shared list and reports the change. setListData keeps the caller's list itself, so these
 * removals also change the caller's list.
 */
package ixledor.luftraveler.lxm.adapter

import ixledor.luftraveler.lxm.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.drarelix.commontres.util.SendBus
import com.drarelix.commontres.util.invisibility
import com.drarelix.commontres.util.visibility

/*
*
* 展示图片的adapter
* */
class ShowImgAdapter(
    private var mContext: Context,
    private var mMaxNum: Int
) : RecyclerView.Adapter<ShowImgAdapter.ViewHolder>() {
    private  var mList: MutableList<LocalMedia> = mutableListOf()
    private var mItemClickListener: OnItemClickListener? = null
    /**
     * View type codes from getItemViewType: mCamera marks the add tile and mPicture a picked
     * image.
     */
    private val mCamera = 1
    private val mPicture = 2

    /**
     * Keeps a reference to the given list, not a copy, and then rebinds every row.
     */
    fun setListData(mList: MutableList<LocalMedia>) {
        this.mList = mList
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_show_img, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if(getItemViewType(position) == mCamera)
        {
            holder.mImg?.setImageResource(R.mipmap.ic_add_img)
            holder.mImg?.setOnClickListener {
                SendBus.sendBus("ADAPTER_TO_IMG",null)
            }
            holder.mDelImg?.invisibility()
        }else
        {
            holder.mDelImg?.visibility()
            holder.mDelImg?.setOnClickListener {
                // The position is read at click time because earlier removals shift items, and kept,
                // because the holder has no position once its removal is reported.
                // NO_POSITION or an out-of-range index means the holder is stale.
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION && mList.size > position) {


                    // Example with mMaxNum 9: a full list of 9 shows no add tile; removing one
                    // leaves 8, which equals mMaxNum - 1, so the add tile returns at index 8.
                    mList.removeAt(position)
                    notifyItemRemoved(position)
                    // At the limit the add tile was hidden; it comes back at the end.
                    if (mList.size == mMaxNum - 1) notifyItemInserted(mList.size)
                    // Rebinds the rows from the removed index onward, so their images and captured
                    // holders match the shifted positions.
                    notifyItemRangeChanged(position, mList.size)
                }
            }

            // Image rows are always below mList.size, so this index is in range. mImg is asserted
            // non-null, so the layout must contain R.id.img.
            Glide.with(holder.itemView.context).load(mList[position].path).into(holder.mImg!!)
            // The listener is attached only at bind time, so a listener set later reaches a row
            // only on its next bind.
            if (mItemClickListener != null) {
                holder.itemView.setOnClickListener { view ->
                    mItemClickListener!!.onItemClick(holder.adapterPosition, view)

                }
            }
        }


    }

    override fun getItemViewType(position: Int): Int {
        return if (isShowAddItem(position)) mCamera else mPicture
    }


    /**
     * Example: with mMaxNum 9 and 3 items there are 4 rows, and index 3 is the add tile; with 9
     * items there are 9 rows and no add tile.
     */
    override fun getItemCount(): Int {
        //如果大于等于设置的选择张数，则隐藏加号
        return if (mList.size < mMaxNum) {
            mList.size + 1
        } else {
            mList.size
        }
    }


    private fun isShowAddItem(position: Int): Boolean {
        val size: Int = if (mList.size == 0) 0 else mList.size
        // True only for the slot just past the last item, which exists only when getItemCount
        // added it.
        return position == size
    }




    /*
    *   点击事件
    * */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mItemClickListener = listener
    }

    /**
     * A fun interface, so a Kotlin lambda can be passed to setOnItemClickListener.
     */
    fun interface OnItemClickListener {
        fun onItemClick(position: Int, v: View?)
    }


    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    class ViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        //图片
        var mImg: ImageView? = view.findViewById(R.id.img)
        //删除
        var mDelImg: ImageView? = view.findViewById(R.id.del)

    }

}
