package com.telvalix.shapp.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.telvalix.shapp.activity.R;

/**
 * 提供针对Fragment的相关方法管理的纯静态工具
 *
 */
public class FragmentUtility {
	/**
	 * 替代Fragment的方法
	 * @param transaction
	 * @param frag
	 * @param fragTag
	 */
	public static void replaceFragment(FragmentTransaction transaction, Fragment frag, String fragTag){
		// Replaces whatever sits in R.id.tabcontent with no back-stack entry, so Back does not
		// bring back the old fragment.
		transaction.replace(R.id.tabcontent, frag, fragTag);
		transaction.commit();
	}
	/**
	 * 添加Fragment的方法，同时添加回退栈
	 * @param transaction
	 * @param frag
	 * @param fragTag
	 */
	public static void replaceFragmentByAddBack(FragmentTransaction transaction, Fragment frag, String fragTag){
		// Adds on top of the current fragment rather than replacing it; the tag also names the
		// back-stack entry, so Back pops this fragment.
		transaction.add(R.id.tabcontent, frag,fragTag);
		transaction.addToBackStack(fragTag);
		transaction.commit();
	}
}
