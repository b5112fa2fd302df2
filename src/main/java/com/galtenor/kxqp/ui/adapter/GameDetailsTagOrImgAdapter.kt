/*
 * Shows either the text tags or the image URLs of a GameDetailsInfo in a RecyclerView. The mode is
 * fixed once by the constructor's viewType, not chosen per item. setData refills datas from the
 * matching field and, in image mode, keeps the imgsize string, whose comma-separated "w*h" entries
 * line up by index with the image list. onBindViewHolder then uses that entry to fit each image
 * into a 216 dp box, keeping its aspect ratio, before Glide loads the URL.
 */
package com.galtenor.kxqp.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bumptech.glide.Glide
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.GameDetailsInfo
import com.galtenor.kxqp.util.AttrUtils

/**
 * viewType is only compared with VIEW_TYPE_TAG, so any other value selects image mode.
 */
class GameDetailsTagOrImgAdapter(val viewType: Int) :RecyclerView.Adapter<ViewHolder>() {

    /**
     * Size list from the last image-mode setData call; it stays null for a tag adapter.
     */
    private var imgSize: String? = null

    companion object {
        @JvmStatic
        val VIEW_TYPE_TAG = 0
        var VIEW_TYPE_IMG = 1
            private set
    }

    val datas = mutableListOf<String>()

    /**
     * Clearing first makes each call replace the list rather than append to it. The field for the
     * current mode must be non-null, or the !! throws NullPointerException before
     * notifyDataSetChanged runs.
     */
    fun setData(da:GameDetailsInfo) {
        datas.clear()
        if (viewType == VIEW_TYPE_TAG) {
            datas.addAll(da.tags!!)
        } else {
            datas.addAll(da.imgs!!)
            imgSize = da.imgsize
        }

        notifyDataSetChanged()
    }

    /**
     * The layout follows the adapter's viewType, not the type argument, so all holders in one
     * adapter are of the same kind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
        return if (viewType == VIEW_TYPE_TAG) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_game_details_tag, parent, false)
            TagViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_game_details_img, parent, false)
            ImgViewHolder(view)
        }
    }


    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
        if (vh is TagViewHolder) {
            vh.itemView.findViewById<TextView>(R.id.tag).text = datas[position]
        } else {
            var imgView = vh.itemView.findViewById<ImageView>(R.id.img)
            // Without a usable size entry, the view keeps its current layout params.
            var width = imgView.layoutParams.width
            var height = imgView.layoutParams.height
            val size = imgSize
            if (!size.isNullOrEmpty()) {
                // imgsize must have an entry at this position, or the index throws. An entry such
                // as "1920*1080" splits into width and height strings, which must parse as
                // integers for the checks below.
                val split = size.split(",")[position].split("*")
                if (split.size >= 2 && split[0].isNotEmpty() && split[1].isNotEmpty()) {
                    val dp = AttrUtils.dp2px(216f)
                    val ratio = split[0].toFloat() / split[1].toFloat()
                    // With dp2px returning 432, "1920*1080" gives ratio 1.78, so width is 432 and
                    // height is 243. "1080*1920" gives height 432 and width 243. Equal sides take
                    // the else branch and become a 432 by 432 square.
                    if (split[0].toInt() > split[1].toInt()) {
                        //过宽的
                        width = dp.toInt()
                        height = (width / ratio).toInt()
                    } else {
                        //过高的
                        height = dp.toInt()
                        width = (height * ratio).toInt()
                    }
                }
            }
            // Reassigning layoutParams applies the computed size, or the original one, before the
            // image loads.
            var params = imgView.layoutParams
            params.width = width
            params.height = height
            imgView.layoutParams = params
            Glide.with(vh.itemView.context).load(datas[position]).into(imgView)
        }
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    class TagViewHolder(view: View) : ViewHolder(view)

    class ImgViewHolder(view: View) : ViewHolder(view)
}
