/*
 * Sign-up screen contract: reads name, email and password, flags each bad field, builds and shows
 * terms dialogs, shows messages and clears the password.
 */
package com.drararia.klikr.iview;

public interface ISignUpView {

	// 显示邮箱验证
	public void showEmailError();

	// 显示密码验证
	public void showPwdError();

	public void showNameError();

	public void showHint(String hint);

	public void showTermsDialog();
	
	public void createTermsDialog();

	public String getName();

	public String getPassword();

	public String getEmail();

	public void showMessage(int strId,boolean shortTime);

	public void clearPwd();

	public String getStr(int strId);
}
