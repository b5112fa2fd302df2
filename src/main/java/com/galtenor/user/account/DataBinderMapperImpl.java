/*
 * Resolves the data binding class for a layout resource. layoutIds gives each of 13 account
 * layouts a local index from 1 to 13. getDataBinder looks that index up, checks that the root
 * view's tag equals "layout/<name>_0", and constructs the matching binding. Layouts missing from
 * the table give null, and collectDependencies adds the base adapters mapper so that its layouts
 * are resolved as well.
 */
package com.galtenor.user.account;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import account.databinding.AccountDestroyBindingImpl;
import account.databinding.AccountInputBindingImpl;
import account.databinding.AccountLoginBindingImpl;
import account.databinding.AccountPhoneBindingImpl;
import account.databinding.LoginVerifyCodeBinding;
import account.databinding.LoginPasswordBinding;
import account.databinding.VerifyCodeBinding;
import account.databinding.PasswordBinding;
import account.databinding.DoublePasswordBinding;
import account.databinding.BaseSmsCodeBindingImpl;
import account.databinding.LoginAccountBaseBindingImpl;
import account.databinding.AccountLayoutBindingImpl;
import account.databinding.PasswordInputBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * SparseIntArray.get returns 0 for an absent key. Indexes therefore start at 1, so that a result
   * greater than 0 means a known layout.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(13);

  static {
    layoutIds.put(R.layout.account_activity_destory, 1);
    layoutIds.put(R.layout.account_fragment_input_account, 2);
    layoutIds.put(R.layout.account_fragment_input_account_bak, 3);
    layoutIds.put(R.layout.account_fragment_login_vip, 4);
    layoutIds.put(R.layout.account_fragment_login_with_code, 5);
    layoutIds.put(R.layout.account_fragment_login_with_pwd, 6);
    layoutIds.put(R.layout.account_fragment_register, 7);
    layoutIds.put(R.layout.account_fragment_reset_password, 8);
    layoutIds.put(R.layout.account_fragment_reset_pwd_new_pwd, 9);
    layoutIds.put(R.layout.account_fragment_reset_pwd_verify_code, 10);
    layoutIds.put(R.layout.account_fragment_set_password, 11);
    layoutIds.put(R.layout.account_layout_login_account, 12);
    layoutIds.put(R.layout.account_layout_password_input, 13);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns a list holding just the base adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The binding classes do not follow the layout names. For example,
      // account_fragment_input_account builds AccountLoginBindingImpl, and
      // account_fragment_input_account_bak builds AccountInputBindingImpl. A change to one side
      // needs the matching change here.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/account_activity_destory_0".equals(tag)) {
            return new AccountDestroyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_activity_destory is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/account_fragment_input_account_0".equals(tag)) {
            return new AccountLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_input_account is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/account_fragment_input_account_bak_0".equals(tag)) {
            return new AccountInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_input_account_bak is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/account_fragment_login_vip_0".equals(tag)) {
            return new AccountPhoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_vip is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/account_fragment_login_with_code_0".equals(tag)) {
            return new LoginVerifyCodeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_with_code is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/account_fragment_login_with_pwd_0".equals(tag)) {
            return new LoginPasswordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_login_with_pwd is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/account_fragment_register_0".equals(tag)) {
            return new VerifyCodeBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_register is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/account_fragment_reset_password_0".equals(tag)) {
            return new PasswordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_password is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/account_fragment_reset_pwd_new_pwd_0".equals(tag)) {
            return new DoublePasswordBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_pwd_new_pwd is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/account_fragment_reset_pwd_verify_code_0".equals(tag)) {
            return new BaseSmsCodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_reset_pwd_verify_code is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/account_fragment_set_password_0".equals(tag)) {
            return new LoginAccountBaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_fragment_set_password is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/account_layout_login_account_0".equals(tag)) {
            return new AccountLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_layout_login_account is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/account_layout_password_input_0".equals(tag)) {
            return new PasswordInputBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for account_layout_password_input is invalid. Received: " + tag);
        }
      }
    }
    // Also reached for ids that are not in layoutIds, such as layouts that belong to the
    // dependency mapper.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
