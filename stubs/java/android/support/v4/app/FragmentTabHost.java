// Stand-in for the support library's FragmentTabHost, which support-v4 r7 (the
// newest on Maven Central) lacks: a TabHost whose tabs each show a Fragment in
// a container view. A tab's Fragment is made on first show and then attached
// and detached through the support FragmentManager as the tabs change.
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private TabInfo mLastTab;

	private static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	private static class EmptyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		EmptyTabFactory(Context context) {
			mContext = context;
		}

		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public FragmentTabHost(Context context) {
		super(context);
		mContext = context;
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		setOnTabChangedListener(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		String tag = tabSpec.getTag();
		tabSpec.setContent(new EmptyTabFactory(mContext));
		TabInfo info = new TabInfo(tag, clss, args);

		mTabs.add(info);
		// The first tab added becomes current, which calls onTabChanged.
		addTab(tabSpec);
	}

	public void onTabChanged(String tabId) {
		TabInfo newTab = findTab(tabId);
		if (newTab == null || newTab == mLastTab || mFragmentManager == null) {
			return;
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mLastTab != null && mLastTab.fragment != null) {
			ft.detach(mLastTab.fragment);
		}
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
			ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else {
			ft.attach(newTab.fragment);
		}
		mLastTab = newTab;
		ft.commit();
		mFragmentManager.executePendingTransactions();
	}

	private TabInfo findTab(String tag) {
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo info = mTabs.get(i);
			if (info.tag == null ? tag == null : info.tag.equals(tag)) {
				return info;
			}
		}
		return null;
	}
}
