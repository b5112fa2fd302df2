/*
 * Backs one of two lists on a game detail screen, and the type fixed at construction picks which
 * one. Tag mode shows each string as a text tag. Image mode loads each string with Glide into a
 * view sized from the matching entry of imgSize. setGameDetails is the only way data enters: it
 * replaces the whole list and refreshes every row. onCreateViewHolder picks the holder class from
 * type, and onBindViewHolder then branches on that class.
 */
package com.galtenor.kxqp.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.GameDetailsInfo
import app.util.DisplayUtils

/**
 * 游戏详情适配器
 */
class GameDetailsAdapter(private val type: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds either tag texts or image sources for Glide, depending on type.
     */
    private val items: MutableList<String> = mutableListOf()

    /**
     * Comma-separated "width*height" entries, one per image in the same order as items; it is set
     * only in image mode.
     */
    var imgSize: String? = null

    companion object {
        /**
         * 标签类型
         */
        val TYPE_TAG = 0

        /**
         * 图片类型
         */
        val TYPE_IMG = 1
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The list for the current mode (tags or imgs) must be non-null, because the !! throws
     * otherwise; the other list is ignored.
     */
    fun setGameDetails(da: GameDetailsInfo) {
        items.clear()
        if (type == TYPE_TAG) {
            items.addAll(da.tags!!)
        } else {
            items.addAll(da.imgs!!)
            imgSize = da.imgsize
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every item shares one view type, so the adapter-wide type chooses the layout and
        // viewType is unused.
        return if (type == TYPE_TAG) {
            TagViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_game_details_tag,
                    parent,
                    false
                )
            )
        } else {
            ImageViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_game_details_img,
                    parent,
                    false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TagViewHolder) {
            holder.itemView.findViewById<TextView>(R.id.tag).text = items[position]
        } else {
            var width: Int
            var height: Int

            holder.apply {
                val img = itemView.findViewById<ImageView>(R.id.img)
                img.apply {
                    // Falls back to the view's current layout params when imgSize is empty or
                    // an entry is malformed.
                    height = layoutParams.height
                    width = layoutParams.width
                    if (!imgSize.isNullOrEmpty()){
                        // Takes the entry at this position and splits it into its width and height
                        // strings.
                        val size=imgSize!!.split(",")[position].split("*")
                        if (size.size>=2&&size[0].isNotEmpty()&&size[1].isNotEmpty()){
                            // The longer side is fixed at 216dp and the other side follows the
                            // aspect ratio. Example: "1080*1920" gives ratio 0.5625; since 1080 is
                            // not greater than 1920, height becomes 216dp in px and width becomes
                            // that value times 0.5625. A square entry also takes the else branch,
                            // so both sides become 216dp.
                            val dpSize = DisplayUtils.dpToPx(216f)
                            var ratio=size[0].toFloat()/size[1].toFloat()
                            when {
                                size[0].toInt()>size[1].toInt() -> { //宽大于高
                                    width=dpSize.toInt()
                                    height=(width/ratio).toInt()
                                }
                                else -> {
                                    height=dpSize.toInt()
                                    width=(height*ratio).toInt()
                                }
                            }
                        }
                    }
                    // Writing the params back and calling setLayoutParams requests a new layout
                    // with the computed size.
                    layoutParams.width=width
                    layoutParams.height=height
                    setLayoutParams(layoutParams)
                }
                Glide.with(itemView.context)
                    .load(items[position])
                    .into(img)
            }
        }
    }

    class TagViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
