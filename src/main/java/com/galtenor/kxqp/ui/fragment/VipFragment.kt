package com.galtenor.kxqp.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import account.viewmodel.VipViewModel
import com.galtenor.kxqp.ui.data.model.Coupon
import com.galtenor.kxqp.ui.vip.VipGoodView

/**
 * The VIP goods page of VipPurchaseActivity: a VipGoodView for the game ("game_packagename") and
 * the coupon ("coupon") that the activity hands on in the arguments.
 */
class VipFragment : Fragment() {

    private var vipGoodView: VipGoodView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = VipGoodView(requireActivity())
        view.gamePackageName = arguments?.getString("game_packagename")
        arguments?.getParcelable<Coupon>("coupon")?.let {
            ViewModelProvider(requireActivity()).get(VipViewModel::class.java).selectCoupon(it)
        }
        vipGoodView = view
        return view
    }

    /** The coupon chosen on the coupons screen, which the activity hands on. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        vipGoodView?.onActivityResultCoupon(requestCode, resultCode, data)
    }

    companion object {
        @JvmStatic
        fun newInstance() = VipFragment()
    }
}
