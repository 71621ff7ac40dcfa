package com.coder.kzxt.activity;

import android.app.Activity;

/**
 * 由“我的”页面打开，内容不在本次提交中
 */
public class My_Question_Activity extends Activity {
}
