/*
 * Sign-in screen contract: reads username and password, flags a bad email or password, toggles a
 * loading indicator, clears the password and shows messages and dialogs.
 */
package com.drararia.klikr.iview;

public interface ISignInView {

	// 显示邮箱验证
	public void showEmailError();

	// 显示密码验证
	public void showPwdError();

	// 显示输入框提示
	public void showHint(String hint);

	// 显示正在登录框
	public void showLoading();
	
	public void clearPwd();

	// 隐藏正在登录框
	public void hideLoading();

	public void showMessage(int strId,boolean shortTime);
	/**
	 * Second overload adds a title id to the message id.
	 */
	public void showMessage(int titleId,int messageId, boolean shortTime);

	public String getUsername();

	public String getPassword();

	public void showDialog();

	public void closeDialog();

	public void createForgetDialog();

	/**
	 * Lets callers resolve a string id through the view.
	 */
	public String getStr(int strId);
}
