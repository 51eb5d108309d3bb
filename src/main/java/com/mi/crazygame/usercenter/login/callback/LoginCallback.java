/*
 * Receives the outcome of a login attempt through three methods, each passed the same LoginResult
 * type.
 */
package com.mi.crazygame.usercenter.login.callback;

import com.mi.crazygame.usercenter.login.core.LoginResult;

import java.io.Serializable;

public interface LoginCallback extends Serializable {

  void onSuccess(LoginResult loginResult);

  void onFailure(LoginResult loginResult);

  void onCancel(LoginResult loginResult);
}
