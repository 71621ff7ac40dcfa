/*
 * Fragment base whose subclass loads its data in lazyLoad, which runs every time the fragment is
 * flagged visible to the user.
 */
package com.coder.kzxt.activity;

import android.app.Fragment;

/**
 * 对用户可见时加载数据的 Fragment
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
