/*
 * Declares the view references and the single bound variable for an account destruction screen. A
 * subclass constructor hands in the views it has already located, and they are kept in final
 * public fields. The subclass implements setViewModel to store the MaskedPhoneText that fills
 * tvPhone and handles clicks on verifyButton.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.ui.destroy.ActivityAccountDestroy;

public abstract class AccountDestroyBinding extends ViewDataBinding {
  public final CheckBox agreeCheckBox;

  public final VerifyCodeChecker codeChecker;

  public final ImageView ivBack;

  public final FrameLayout topFrame;

  public final TextView tvNotice;

  public final TextView tvPhone;

  public final TextView tvTitle;

  public final Button verifyButton;

  /**
   * Holds the last value given to setViewModel. It may be null: the subclass then writes null
   * phone text and ignores clicks.
   */
  public ActivityAccountDestroy.MaskedPhoneText mViewModel;

  public AccountDestroyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button verifyButton, CheckBox agreeCheckBox, VerifyCodeChecker codeChecker, ImageView ivBack,
      FrameLayout topFrame, TextView tvNotice, TextView tvPhone, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.verifyButton = verifyButton;
    this.agreeCheckBox = agreeCheckBox;
    this.codeChecker = codeChecker;
    this.ivBack = ivBack;
    this.topFrame = topFrame;
    this.tvNotice = tvNotice;
    this.tvPhone = tvPhone;
    this.tvTitle = tvTitle;
  }

  /**
   * Implementations store the value, mark it dirty and request a rebind instead of updating the
   * views at once.
   */
  public abstract void setViewModel(
      ActivityAccountDestroy.MaskedPhoneText viewModel);
}
