/*
 * Shows a group of category radio buttons next to a container and swaps one
 * GameLibraryCategoryItemFragment per category into that container. The presenter made in
 * onViewCreated calls back setCategoryList, which builds the buttons and checks one. The
 * checked-change listener installed in initData then adds or shows the matching child fragment,
 * hides the previous one and reports the category name to the page listener. The category list,
 * selected index and scroll offset go into the saved state and are read back in initData.
 */
package com.galtenor.kxqp.ui.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.CategoryInfo
import com.galtenor.kxqp.ui.interfaces.OnPageSelectedListener
import com.galtenor.kxqp.ui.presenter.GameLibraryCategoryPresenter
import com.galtenor.kxqp.util.AttrUtils

/**
 * 游戏库分类Fragment
 */
class GameLibraryCategotyFragment : Fragment(), GameLibraryCategoryPresenter.View {
    /**
     * Assigned only by the checked-change listener, so every use first tests isInitialized.
     */
    private lateinit var currentFragment: Fragment
    /**
     * Name of the checked category; stays "" until a button is checked.
     */
    var currentPage = ""
    private lateinit var contentContainer: FrameLayout
    private lateinit var scrollView: NestedScrollView
    private lateinit var btnCategory: RadioGroup
    private lateinit var presenter: GameLibraryCategoryPresenter

    /**
     * Index-aligned with the buttons in btnCategory; the listener maps a button's position
     * straight to an entry here.
     */
    private var tagData = arrayListOf<CategoryInfo>()
    private var currentIndex: Int = 0
    private var mOnPageSelectedListener: OnPageSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    companion object {
        @JvmStatic
        fun newInstance(): GameLibraryCategotyFragment {
            val fragment = GameLibraryCategotyFragment()
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_categoty, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        btnCategory = view.findViewById(R.id.category_select_btn)
        contentContainer = view.findViewById(R.id.category_fragment_container)
        scrollView = view.findViewById(R.id.scroll_view)
        presenter = GameLibraryCategoryPresenter(this)
        initData(savedInstanceState)
    }

    /**
     * Each button's tag is the category id, which the listener later uses as both the child
     * fragment tag and its argument.
     */
    override fun setCategoryList(result: MutableList<CategoryInfo>, index: Int) {
        tagData = result as ArrayList<CategoryInfo>
        result.forEach {
            val radioButton = RadioButton(context).apply {
                tag = it.id
                gravity = Gravity.CENTER
                text = it.category
                background = ContextCompat.getDrawable(this@GameLibraryCategotyFragment.context!!, R.drawable.selector_game_library_category_btn_bg)
                //简单使用ColorStateList
                val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(0))
                val colors = intArrayOf(
                    ActivityCompat.getColor(this@GameLibraryCategotyFragment.context!!, R.color.cor_4b76fb),
                    ActivityCompat.getColor(this@GameLibraryCategotyFragment.context!!, R.color.launch_bg)
                )
                setTextColor(ColorStateList(states, colors))
                // An empty drawable replaces the radio indicator, leaving only the background
                // selector and text.
                buttonDrawable = ColorDrawable()
            }
            // Each button gets a fixed 70 by 50 dp size.
            btnCategory.addView(radioButton, LinearLayout.LayoutParams(AttrUtils.dp2pxInt(70f), AttrUtils.dp2pxInt(50f)))
        }
        if (btnCategory.childCount >= 1) {
            // For example, index 2 with five categories checks the third button. The check fires
            // the listener, which is already installed because initData sets it before any
            // category list arrives.
            val child = btnCategory.getChildAt(index)
            btnCategory.check(child.id)
            currentPage = tagData[index].category
        }
    }

    private fun initData(savedInstanceState: Bundle?) {
        btnCategory.apply {
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            // Overriding the intrinsic height gives the middle dividers a 2 dp white strip; a
            // plain ColorDrawable has no intrinsic size of its own.
            dividerDrawable = object : ColorDrawable(Color.parseColor("#ffffff")) {
                override fun getIntrinsicHeight(): Int {
                    return AttrUtils.dp2pxInt(2f)
                }
            }
            setOnCheckedChangeListener { group, checkedId ->
                val button = group.findViewById<RadioButton>(checkedId)
                val tag = button.tag as String
                var fr = childFragmentManager.findFragmentByTag(tag)
                val transaction = childFragmentManager.beginTransaction()
                // First visit to a category creates its fragment under the id tag; later visits
                // find it by that tag, so each category keeps a single instance.
                if (fr == null) {
                    fr = GameLibraryCategoryItemFragment.newInstance(tag)
                    transaction.add(contentContainer.id, fr, tag)
                    // The outgoing fragment is told it is no longer exposed before it is hidden.
                    if (this@GameLibraryCategotyFragment::currentFragment.isInitialized) {
                        doNotExposeFragment()
                        transaction.hide(currentFragment)
                    }
                } else {
                    if (this@GameLibraryCategotyFragment::currentFragment.isInitialized) {
                        doNotExposeFragment()
                        transaction.hide(currentFragment).show(fr)
                    }

                }
                currentFragment = fr
                // Allows a switch after the state has been saved; a switch committed that way is
                // not kept across recreation.
                transaction.commitAllowingStateLoss()

                //更新当前选中索引
                for (i in 0 until group.childCount) {
                    val child = group.getChildAt(i)
                    if (child.id == checkedId) {
                        currentIndex = i
                        break
                    }
                }
                currentPage = tagData[currentIndex].category
                mOnPageSelectedListener?.onPageSelected(currentPage)
            }
        }


        // A fresh start asks the presenter for categories. After recreation, the buttons are
        // rebuilt from the saved list, or the categories are requested again if none were saved.
        if (savedInstanceState == null) {
            presenter.getCategoryList(context!!)
        } else {
            savedInstanceState.apply {
                // A missing saved list counts as empty and triggers a new request.
                val categoryInfos = this.getParcelableArrayList<CategoryInfo>("CategoryInfos") ?: arrayListOf()
                val currentIndex = this.getInt("currentIndex")
                val scrollY: Int = this.getInt("scrollY")
                if (categoryInfos.isEmpty()) {
                    presenter.getCategoryList(context!!)
                } else {
                    setCategoryList(categoryInfos, currentIndex)
                    // The scroll offset is restored only after the buttons are added, so the
                    // content is tall enough to scroll to it.
                    scrollView.scrollTo(0, scrollY)
                }
            }
        }
    }

    /**
     * These three keys are exactly what initData reads back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            putParcelableArrayList("CategoryInfos", tagData)
            putInt("currentIndex", currentIndex)
            putInt("scrollY", scrollView.scrollY)
        }
    }

    fun setOnPageSelectedListener(onPageSelectedListener: OnPageSelectedListener?) {
        mOnPageSelectedListener = onPageSelectedListener
    }

    /**
     * Forwards to the visible child, which must be a GameLibraryItemFragment.
     */
    fun exposeFragment() {
        if (this::currentFragment.isInitialized) {
            (currentFragment as GameLibraryItemFragment).exposeFragment()
        }
    }

    fun doNotExposeFragment() {
        if (this::currentFragment.isInitialized) {
            (currentFragment as GameLibraryItemFragment).doNotExposeFragment()
        }
    }
}
