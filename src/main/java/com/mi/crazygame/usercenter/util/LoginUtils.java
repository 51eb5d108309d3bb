/*
 * Provides static checks and feedback for phone-number input: getPhoneError picks a localized
 * message for an empty or badly formed number, and showToast displays any non-empty message.
 */
package com.mi.crazygame.usercenter.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.mi.xgame.R;

import java.util.regex.Pattern;

public class LoginUtils {


  /**
   * Returns null for a valid number, so the result can go straight to showToast, which then does
   * nothing.
   */
  public static String getPhoneError(Context context, String phone) {
    String errorText = null;
    if (TextUtils.isEmpty(phone)) {
      errorText = context.getString(R.string.string_utils_input_phone_num);
    } else if (!isValidPhone(phone)) {
      errorText = context.getString(R.string.string_utils_input_right_phone_num);
    }
    return errorText;
  }


  /**
   * 显示提示
   */
  public static boolean showToast(Context context, String errorText) {
    // Returns true only if a toast was shown; empty text or an exception from Toast gives false.
    if (!TextUtils.isEmpty(errorText)) {
      try {
        Toast.makeText(context, errorText, Toast.LENGTH_SHORT).show();
        return true;
      } catch (Exception e) {
        return false;
      }
    }
    return false;
  }


  /**
   * 判断手机号是否合法
   */
  private static boolean isValidPhone(String phone) {
    // Accepts an optional leading 0, then a listed three-digit prefix and eight digits, so
    // 13812345678 passes while 15412345678 fails because 154 is not listed.
    String regex = "^0?(13[0-9]|15[012356789]|17[0-9]|18[0-9]|14[57])[0-9]{8}$";
    Pattern pattern = Pattern.compile(regex);
    return pattern.matcher(phone).matches();
  }
}
