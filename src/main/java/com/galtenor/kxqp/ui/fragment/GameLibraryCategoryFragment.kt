/*
 * Shows a row of category tabs loaded by the presenter and swaps a child fragment into the content
 * container for whichever tab is checked. onViewCreated binds the views and builds the presenter,
 * then setupViews wires the tab and retry listeners and starts the first load. onResume loads
 * again only while no categories are held and no request is running, which isLoading tracks. The
 * presenter answers through showCategories, which turns each CategoryInfo into a RadioButton and
 * checks the requested tab. Checking a tab fires the checked-change listener, which reuses or
 * creates the child fragment by tag, updates selectedIndex and currentCategory, and tells the
 * AccelerateListener.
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
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import listener.AccelerateListener
import app.log.Logger
import app.util.DisplayUtils
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.CategoryInfo
import com.galtenor.kxqp.ui.presenter.GameLibraryCategoryPresenter
import com.galtenor.kxqp.ui.widget.ProgressWheel
import java.util.ArrayList

class GameLibraryCategoryFragment : Fragment(), GameLibraryCategoryPresenter.CategoryView {

    private val logTag = "GameLibraryCategotyFragment"

    private lateinit var categoryButtons: RadioGroup

    private lateinit var contentContainer: FrameLayout

    private lateinit var scrollView: NestedScrollView

    private lateinit var tryView: TextView
    private lateinit var progressBar: ProgressWheel

    private lateinit var presenter: GameLibraryCategoryPresenter


    /**
     * Position of the checked tab among the RadioGroup's children; it also indexes categoryList,
     * so buttons must be added in the same order as the data.
     */
    private var selectedIndex: Int = 0

    /**
     * True from the start of a category request until showCategories runs; it stops onResume and
     * the retry view from starting a second request.
     */
    private var isLoading = false

    /**
     * Child fragment shown in contentContainer; its tag is the checked tab's category id, so
     * checking the same tab again returns early.
     */
    private var currentFragment: Fragment? = null

    private var categoryListener: AccelerateListener? = null

    private var categoryList = arrayListOf<CategoryInfo>()

    private var currentCategory =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_categoty, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化视图
        categoryButtons = view.findViewById(R.id.category_select_btn)
        contentContainer = view.findViewById(R.id.category_fragment_container)
        scrollView = view.findViewById(R.id.scroll_view)

        tryView = view.findViewById(R.id.tv_try)
        progressBar = view.findViewById(R.id.progress_bar)
        presenter = GameLibraryCategoryPresenter(this)
        // 初始化数据和副作用
        setupViews(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        fetchDataIfNoData()
    }

    /**
     * Runs only when no categories are held and nothing is loading, and turns the retry view off
     * and the progress wheel on before asking the presenter.
     */
    fun fetchDataIfNoData() {
        if (categoryList.isEmpty() && !isLoading) {
            Logger.d(logTag, "fetchDataIfNoData show loadingView")
            isLoading = true
            tryView.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            presenter.loadCategories(requireContext())
        }
    }


    fun setupViews(savedInstanceState: Bundle?) {
        Logger.d(logTag, "initData bundle is not null=${savedInstanceState != null}")

        // initialize data
        categoryButtons.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        val dividerColor = Color.parseColor("#ffffff")
        // LinearLayout sizes dividers from the drawable's intrinsic dimensions, which
        // CategoryDividerDrawable supplies, so a white divider shows between tabs.
        categoryButtons.dividerDrawable = CategoryDividerDrawable(dividerColor)
        // setting the listener
        categoryButtons.setOnCheckedChangeListener { radioGroup, checkedId ->
            val radioButton =
                radioGroup.findViewById<RadioButton>(checkedId)
            // The tag is the category id set in showCategories.
            val tag = radioButton.tag as String

            val existingFragment = currentFragment
            if (existingFragment != null && existingFragment.tag == tag) {
                return@setOnCheckedChangeListener
            }

            // 存在对应tag的Fragment时复用，否则新建；已有当前Fragment时先暂停再替换
            var fragment = childFragmentManager.findFragmentByTag(tag)
            val transaction = childFragmentManager.beginTransaction()
            // A new fragment is always placed with replace. A found fragment is placed only when
            // another one is current; with nothing current the transaction stays empty and the
            // found fragment is just recorded. In both cases the current child is paused before
            // the commit.
            if (fragment == null) {
                fragment = CategoryItemFragment.newInstance(tag)
                transaction.replace(contentContainer.id, fragment, tag)
                if (currentFragment != null) {
                    pauseCurrentFragment()
                }
            } else if (currentFragment != null) {
                pauseCurrentFragment()
                transaction.replace(contentContainer.id, fragment, tag)
            }
            currentFragment = fragment
            // commitAllowingStateLoss lets the switch run even after state has been saved, though
            // such a change is not restored with that state.
            transaction.commitAllowingStateLoss()
            //查找当前选中的 index
            for (i in 0 until categoryButtons.childCount) {
                // Finds the checked button's position; checking the third button, for example,
                // sets selectedIndex to 2 and reports categoryList[2].category.
                if (categoryButtons.getChildAt(i).id == checkedId) {
                    selectedIndex = i
                    break
                }
            }
            currentCategory = categoryList[selectedIndex].category
            categoryListener?.onPageChanged(currentCategory)
        }

        tryView.setOnClickListener {
            // Taps are ignored while a load is running; unlike fetchDataIfNoData, this path does
            // not show the progress wheel.
            if (isLoading) return@setOnClickListener
            isLoading = true
            presenter.loadCategories(requireContext())
        }

        // Setting the flag here keeps onResume's fetchDataIfNoData from starting a duplicate of
        // this first load.
        isLoading = true
        presenter.loadCategories(requireContext())
    }

    fun pauseCurrentFragment() {
        (currentFragment as GameLibraryItemFragment?)?.apply {
            refreshAdapter()
        }
    }

    fun resumeCurrentFragment() {
        (currentFragment as GameLibraryItemFragment?)?.apply {
            reloadData()
        }
    }


    /**
     * Called by the presenter with the categories and the position of the tab to check. An empty
     * list shows the retry view. Otherwise each category becomes a 70dp by 50dp RadioButton, with
     * its id as tag and its name as text, and the button at checkedIndex is checked.
     */
    override fun showCategories(data: List<CategoryInfo>, checkedIndex: Int) {
        Logger.d(logTag, "setCategoryList data size=${data.size}, index=$checkedIndex")
        progressBar.visibility = View.GONE
        isLoading = false
        if (data.isEmpty()) {
            tryView.visibility = View.VISIBLE
        } else {
            tryView.visibility = View.GONE
            categoryList = data as ArrayList<CategoryInfo>
            context?.let {
                // set data
                data.forEachIndexed { index, categoryInfo ->
                    // 创建RadioButton
                    val radioButton = RadioButton(it)
                    radioButton.tag = categoryInfo.id
                    radioButton.gravity = Gravity.CENTER
                    radioButton.text = categoryInfo.category
                    radioButton.background =
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.selector_game_library_category_btn_bg
                        )
                    // Checked buttons take the first color and all others the second; the checked
                    // entry must come first because the states are matched in order.
                    radioButton.setTextColor(
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_checked),
                                intArrayOf(0)
                            ), intArrayOf(
                                ContextCompat.getColor(it, R.color.cor_4b76fb),
                                ContextCompat.getColor(it, R.color.launch_bg)
                            )
                        )
                    )
                    // An empty ColorDrawable draws nothing, which hides the radio circle and
                    // leaves only the background selector to show the state.
                    radioButton.buttonDrawable = ColorDrawable()
                    // 添加到RadioGroup
                    categoryButtons.addView(
                        radioButton,
                        LinearLayout.LayoutParams(
                            DisplayUtils.dpToPxInt(70f),
                            DisplayUtils.dpToPxInt(50f)
                        )
                    )
                }
                if (categoryButtons.childCount >= 1) {
                    // check fires the listener from setupViews, which shows that tab's child
                    // fragment and notifies categoryListener.
                    categoryButtons.check(categoryButtons.getChildAt(checkedIndex).id)
                    currentCategory = categoryList[checkedIndex].category
                }
            }
        }
    }

    fun setCategoryListener(listener: AccelerateListener?) {
        this.categoryListener = listener
    }

    /**
     * Returns the checked category's name, or an empty string before any tab is checked.
     */
    fun getCurrentPage() = currentCategory

    /**
     * A plain ColorDrawable reports no intrinsic height, so this 2dp value sets how thick the
     * RadioGroup's dividers are.
     */
    class CategoryDividerDrawable(color: Int) : ColorDrawable(color) {
        override fun getIntrinsicHeight(): Int {
            // 设置分割线的高度
            return DisplayUtils.dpToPxInt(2f)
        }
    }

}
